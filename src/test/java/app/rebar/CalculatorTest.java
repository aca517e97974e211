/*
 * Runs the same scenarios once for each brand page. Each parameter row maps the shared roles
 * (navigation items, dialog fields and outputs) onto that brand's view ids, so every test body is
 * written once against indexes into nav, fields and outputs. The rows also differ in the suffix on
 * preference names, whether the discount label ends in "%", and which text an empty brand name
 * shows in its toast.
 */
package app.rebar;

import static app.rebar.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import ankit.rebarcostcalculator.Bill;
import ankit.rebarcostcalculator.Convert;
import ankit.rebarcostcalculator.MainActivity;
import ankit.rebarcostcalculator.R;

/** The three brand calculators, each through its own page, dialogs and bottom navigation. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CalculatorTest {
    /**
     * The index of the brand's page in the main screen's pager, 0 to 2.
     */
    private final int page;
    private final int[] nav;
    private final int[] fields;
    private final int[] outputs;
    /**
     * The suffix added to the rate preferences' file and key names, as in "pre6_1" and
     * "newRate6_1".
     */
    private final String ratePrefs;
    /**
     * The name of the discount preferences file; its key is "discount_rate" plus ratePrefs.
     */
    private final String discountPrefs;
    private final String percent;
    /**
     * A string resource id, or 0 where the toast is compared with a literal text.
     */
    private final int emptyNameToast;

    /**
     * nav: bar, prices, discount, convert, bill, share menu. fields: rate 6 and 8 mm and discount
     * (dialogs), pieces 6, 8 and 12 mm, wire weight and rate, calculate. outputs: rate label,
     * discount label, amounts 6 and 8 mm, weights 6 and 8 mm and wire, total weight, subtotal,
     * discount, net, wire cost, grand total.
     */
    public CalculatorTest(String brand, int page, int[] nav, int[] fields, int[] outputs, String ratePrefs,
                          String discountPrefs, String percent, int emptyNameToast) {
        this.page = page;
        this.nav = nav;
        this.fields = fields;
        this.outputs = outputs;
        this.ratePrefs = ratePrefs;
        this.discountPrefs = discountPrefs;
        this.percent = percent;
        this.emptyNameToast = emptyNameToast;
    }

    /**
     * "{0}" names each run after its brand string.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> brands() {
        return Arrays.asList(new Object[][]{
                {"brand one", 0,
                        new int[]{R.id.bottom_navigation, R.id.item_prices, R.id.item_discounts, R.id.item_converts, R.id.item_pdf, R.id.item_menu},
                        new int[]{R.id.etRate6, R.id.etRate8, R.id.etDiscount, R.id.et6, R.id.et8, R.id.et12, R.id.etWireWeight, R.id.etWirePrice, R.id.btnCalculate},
                        new int[]{R.id.RateView6, R.id.RateViewDiscount1, R.id.amount6, R.id.amount8, R.id.weight6, R.id.weight8, R.id.tvWireWeight,
                                R.id.tvTotalWeight, R.id.tvSubtotal, R.id.tvDiscount, R.id.netAmount, R.id.tvWireCost, R.id.tvGrandTotal},
                        "_1", "discount_1", "", R.string.brand_not_empty},
                {"brand two", 1,
                        new int[]{R.id.bottom_navigation2, R.id.brand_rates, R.id.discount, R.id.convert, R.id.bill, R.id.share},
                        new int[]{R.id.rate6, R.id.rate8, R.id.discountRateInput, R.id.f1, R.id.f2, R.id.f4, R.id.wire_weight, R.id.wire_rate, R.id.floatingActionButton},
                        new int[]{R.id.rateDisplay1, R.id.discountRate, R.id.dbl1, R.id.dbl2, R.id.displayWeight1, R.id.displayWeight2, R.id.displayWeight8,
                                R.id.weightTotal, R.id.subtotal, R.id.discountAmount, R.id.subtotal_total, R.id.wcost, R.id.grandTotal},
                        "_2", "discount_2", "%", R.string.brand_return},
                {"brand three", 2,
                        new int[]{R.id.bottom_navigation_brandThree, R.id.rate_brand_three, R.id.change_unit_brand_three, R.id.convert_to_kg,
                                R.id.generate_bill_brand_three, R.id.share_brand_three},
                        new int[]{R.id.edit_rate_6, R.id.edit_rate_8, R.id.add_discount, R.id.enter_no_of_6mm_rebars, R.id.enter_no_of_8mm_rebars,
                                R.id.enter_no_of_12mm_rebars, R.id.enter_wire_weight_in_kg, R.id.enter_wire_rate, R.id.calculateButton},
                        new int[]{R.id.rate_6, R.id.discountRate, R.id.pcost_6, R.id.pcost_8, R.id.weight_6, R.id.weight_8, R.id.weight_wire,
                                R.id.total_weight, R.id.subcost, R.id.discount_amount, R.id.totalcost, R.id.wirecost, R.id.grand_total},
                        "_3", "discount_3", "%", 0},
        });
    }

    private View open(MainActivity main) {
        // Brand two's page needs access, so premium is stored before the page opens;
        // MainScreenTest shows the page without its input fields otherwise.
        if (page == 1) {
            main.getSharedPreferences("isPremium", Context.MODE_PRIVATE).edit().putInt("premiumStatus", 1).commit();
        }
        return page(main, page);
    }

    /**
     * Opens the rates dialog and then the discount dialog from bottom navigation nav[0]. Every
     * test saves both, even when blank, so the outputs start from known values.
     */
    private void saveRatesAndDiscount(View view, String rate6, String rate8, String discount) {
        tap(view, nav[0], nav[1]);
        AlertDialog rates = dialog();
        type(rates.getWindow().getDecorView(), fields[0], rate6);
        type(rates.getWindow().getDecorView(), fields[1], rate8);
        press(rates, AlertDialog.BUTTON_POSITIVE);
        tap(view, nav[0], nav[2]);
        AlertDialog discountDialog = dialog();
        type(discountDialog.getWindow().getDecorView(), fields[2], discount);
        press(discountDialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void calculatesBillsConvertsSharesAndRenames() {
        MainActivity main = startMain();
        View view = open(main);
        saveRatesAndDiscount(view, "100", "55.5", "10");
        assertEquals("100.00", text(view, outputs[0]));
        assertEquals("10.00" + percent, text(view, outputs[1]));

        type(view, fields[3], "10");
        type(view, fields[4], "4");
        type(view, fields[6], "2.5");
        type(view, fields[7], "12.25");
        // fields[8] is the calculate button; the 12 mm field, fields[5], stays blank.
        view.findViewById(fields[8]).performClick();
        // 10 × 100 = 1,000.00 and 4 × 55.5 = 222.00. The weights 26.650 + 18.950 + 2.500 make
        // 48.100. The subtotal 1,222.00 less the 10% discount of 122.20 is 1,099.80. Wire at 2.5 ×
        // 12.25 = 30.625 shows 30.63, and 1,099.80 + 30.625 shows 1,130.43, both rounded half up.
        String[] shown = {"1,000.00", "222.00", "26.650", "18.950", "2.500", "48.100", "1,222.00", "122.20", "1,099.80", "30.63", "1,130.43"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], text(view, outputs[i + 2]));
        }

        // The bill item starts Bill with the raw numbers rather than the formatted text, and
        // totalWeight travels as a string.
        tap(view, nav[0], nav[4]);
        Intent bill = shadowOf(main).getNextStartedActivity();
        assertEquals(Bill.class.getName(), bill.getComponent().getClassName());
        assertEquals(4, bill.getIntExtra("8pcs", 0));
        assertEquals(55.5, bill.getDoubleExtra("8rate", 0), 0);
        assertEquals(26.65, bill.getDoubleExtra("6totalWeight", 0), 1e-9);
        assertEquals(2.5, bill.getDoubleExtra("wireWeight", 0), 0);
        assertEquals(12.25, bill.getDoubleExtra("wireRate", 0), 0);
        assertEquals(10.0, bill.getDoubleExtra("discountRate", 0), 0);
        assertEquals("48.100", bill.getStringExtra("totalWeight"));

        // Convert is started for a result. The returned extras replace every count, so the 6 mm
        // field, typed as 10 earlier, comes back empty while 12 mm takes "7".
        tap(view, nav[0], nav[3]);
        Intent convert = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Convert.class.getName(), convert.getComponent().getClassName());
        shadowOf(main).receiveResult(convert, Activity.RESULT_OK, new Intent().putExtra("pcs12", "7"));
        assertEquals("7", text(view, fields[5]));
        assertEquals("", text(view, fields[3]));

        // Share entry 0 builds its text from unformatted doubles, hence "1000.0" rather than
        // "1,000.00".
        tap(view, nav[0], nav[5]);
        choose(0);
        String shared = sharedText(main);
        assertTrue(shared, shared.contains("100.0    1000.0") && shared.contains("10.0%  122.2"));

        // Entry 1 opens the rename dialog. Confirming it with an empty name keeps the dialog open
        // and raises a toast.
        tap(view, nav[0], nav[5]);
        choose(1);
        AlertDialog rename = dialog();
        press(rename, AlertDialog.BUTTON_POSITIVE);
        assertTrue(rename.isShowing());
        assertEquals(emptyNameToast == 0 ? "Enter Brand Name" : main.getString(emptyNameToast),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * In German, "." groups thousands and "," marks decimals.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void dialogsReadDecimalCommasAndEmptyFieldsAsZero() {
        View view = open(startMain());
        // "1.234,567" is stored rounded to two decimals with a point, as "1234.57". The blank 8 mm
        // rate reads as 0. "12,345" has three digits after the comma, but in German that comma is
        // still the decimal mark, so it stores "12.35".
        saveRatesAndDiscount(view, "1.234,567", "", "12,345");
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1234.57", context.getSharedPreferences("pre6" + ratePrefs, 0).getString("newRate6" + ratePrefs, null));
        assertEquals("12.35", context.getSharedPreferences(discountPrefs, 0).getString("discount_rate" + ratePrefs, null));
        assertEquals("1.234,57", text(view, outputs[0]));
        assertEquals("12,35" + percent, text(view, outputs[1]));

        type(view, fields[3], "2");
        view.findViewById(fields[8]).performClick();
        // An empty 8 mm rate gives a zero amount.
        assertEquals("0,00", text(view, outputs[3]));
        // 2 × 1,234.57 gives a subtotal of 2,469.14, and 12.35% of that is 304.939, shown as
        // 304,94.
        assertEquals("2.469,14", text(view, outputs[8]));
        assertEquals("304,94", text(view, outputs[9]));
    }

    @Test
    public void loneSeparatorsReadAsZeroAndADecimalCommaAsADecimalMark() {
        View view = open(startMain());
        // "." and "," on their own read as 0, and "12,5" in English reads as 12.5, stored as
        // "12.5".
        saveRatesAndDiscount(view, ".", "12,5", ",");
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("12.5", context.getSharedPreferences("pre8" + ratePrefs, 0).getString("newRate8" + ratePrefs, null));
        assertEquals("0.00", text(view, outputs[0]));
        assertEquals("0.00" + percent, text(view, outputs[1]));

        type(view, fields[4], "2");
        type(view, fields[6], ".");
        view.findViewById(fields[8]).performClick();
        // 2 × 12.5 = 25.00, and the wire weight "." shows 0.000.
        assertEquals("25.00", text(view, outputs[3]));
        assertEquals("0.000", text(view, outputs[6]));
    }

    @Test
    public void aDiscountSavedAfterCalculatingAndAPauseReworksNetAndGrandTotal() {
        // A controller is used so the activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        View view = open(controller.get());
        saveRatesAndDiscount(view, "100", "", "");
        type(view, fields[3], "10");
        type(view, fields[6], "0.5");
        type(view, fields[7], "2.01");
        view.findViewById(fields[8]).performClick();
        // As a double, 0.5 × 2.01 is 1.0049999999999999, so half-up rounding shows 1.00 and the
        // grand total shows 1,001.00.
        assertEquals("1.00", text(view, outputs[11]));
        assertEquals("1,001.00", text(view, outputs[12]));

        // as on coming back from the bill or Convert
        controller.pause().resume();
        idle();
        tap(view, nav[0], nav[2]);
        AlertDialog discountDialog = dialog();
        type(discountDialog.getWindow().getDecorView(), fields[2], "10");
        press(discountDialog, AlertDialog.BUTTON_POSITIVE);
        // The new 10% applies to the 1,000 already calculated, without pressing calculate again: a
        // discount of 100.00, a net of 900.00, and a grand total of 900 + 1.005 shown as 901.00.
        assertEquals("100.00", text(view, outputs[9]));
        assertEquals("900.00", text(view, outputs[10]));
        assertEquals("901.00", text(view, outputs[12]));
        tap(view, nav[0], nav[5]);
        choose(0);
        String shared = sharedText(controller.get());
        // The share text ends with the grand total as an unformatted double.
        assertTrue(shared, shared.endsWith(" 901.0"));
    }
}
