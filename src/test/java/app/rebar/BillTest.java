/*
 * Each test stores a country and both tax rates, starts Bill with one 6 mm line and one wire line,
 * and reads the figures the screen shows. Country "91" gets SGST and CGST names, while other codes
 * get generic ones. The tax menu items open dialogs whose saved rate redraws the open bill in
 * place.
 */
package app.rebar;

import static app.rebar.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import ankit.rebarcostcalculator.Bill;
import ankit.rebarcostcalculator.R;

@RunWith(RobolectricTestRunner.class)
public class BillTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * commit() stores synchronously, so the values are there before the activity reads them. Every
     * call overwrites all three, so no test depends on another test's writes.
     */
    private Bill bill(String country) {
        context.getSharedPreferences("country", 0).edit().putString("country", country).commit();
        context.getSharedPreferences("SGST", 0).edit().putString("SGST_rate", "9").commit();
        context.getSharedPreferences("CGST", 0).edit().putString("CGST_rate", "9").commit();
        // The bill holds ten 6 mm bars at 1180 including tax, weighing 26.65 kg, plus 2.5 kg of
        // wire at 118, with a 10% discount. The total weight is passed as text.
        Intent extras = new Intent(context, Bill.class)
                .putExtra("6pcs", 10).putExtra("6rate", 1180.0).putExtra("6totalWeight", 26.65)
                .putExtra("wireRate", 118.0).putExtra("wireWeight", 2.5)
                .putExtra("discountRate", 10.0).putExtra("totalWeight", "29.150");
        return Robolectric.buildActivity(Bill.class, extras).setup().get();
    }

    @Test
    public void indiaBillSplitsPreTaxLinesDiscountAndBothTaxes() {
        View screen = bill("91").getWindow().getDecorView();
        assertEquals("SGST", text(screen, R.id.KG_ID));
        assertEquals("CGST", text(screen, R.id.titleFor6));
        assertEquals("9.00%", text(screen, R.id.sgstRate));
        assertEquals("10 pcs", text(screen, R.id.Pcs_6));
        assertEquals("26.650", text(screen, R.id.total_weight_Item1));
        // 375.00 equals 1180 / 1.18 / (36 / 162 × 12), that is, the rate without 9% + 9% tax over
        // the 2.667 kg of a 12 m bar. 9,993.75 is 375 × 26.65, and 999.38 is its 10% rounded half
        // up.
        assertEquals("375.00", text(screen, R.id.Item1price));
        assertEquals("9,993.75", text(screen, R.id.amount_title_Item1));
        assertEquals("999.38", text(screen, R.id.Item1discAmount));
        assertEquals("8,994.37", text(screen, R.id.amountItem1));
        assertEquals("0.00", text(screen, R.id.amountItem2));
        // The wire's 118 loses the same 18% to become 100.00, and 100 × 2.5 = 250.00.
        assertEquals("100.00", text(screen, R.id.Item8euroPrice));
        assertEquals("250.00", text(screen, R.id.euroItemTotalPrice));
        // 9,993.75 + 250 = 10,243.75. Less 999.38, that leaves 9,244.37, of which 9% is 831.99 for
        // each tax, so the total is 9,244.37 + 1,663.98 = 10,908.35.
        assertEquals("10,243.75", text(screen, R.id.viewTotalText));
        assertEquals("29.150", text(screen, R.id.totalWeightText));
        assertEquals("999.38", text(screen, R.id.discTextView));
        assertEquals("9,244.37", text(screen, R.id.subTotalTextView));
        assertEquals("831.99", text(screen, R.id.sgstAmount));
        assertEquals("1,663.98", text(screen, R.id.taxTextView));
        assertEquals("10,908.35", text(screen, R.id.amountTextView));
    }

    @Test
    public void otherCountriesGetGenericTaxNamesAndTheTaxDialogRefreshesTheBill() {
        Bill bill = bill("44");
        View screen = bill.getWindow().getDecorView();
        assertEquals("Tax 1", text(screen, R.id.KG_ID));
        assertEquals("Tax 2", text(screen, R.id.titleFor6));
        Menu menu = new RoboMenu(bill);
        bill.onCreateOptionsMenu(menu);
        assertEquals("Tax 1", menu.findItem(R.id.sgst).getTitle());
        assertEquals("Tax 2", menu.findItem(R.id.cgst).getTitle());

        // Rates are entered through the same dialogs a user would open.
        saveTax(bill, R.id.sgst, R.id.dialog_edit_tax_prompt, "0");
        assertEquals("0.00%", text(screen, R.id.sgstRate));
        assertEquals("0.00", text(screen, R.id.sgstAmount));
        // With SGST at 0, only 9% comes out: 1180 / 1.09 / 2.667 = 405.96 per kg. CGST becomes 9%
        // of the new subtotal, 900.68.
        assertEquals("405.96", text(screen, R.id.Item1price));
        assertEquals("900.68", text(screen, R.id.cgstAmount));
    }

    @Test
    public void aTaxRateThatIsNoNumberReadsAsZero() {
        Bill bill = bill("91");
        View screen = bill.getWindow().getDecorView();
        // "." holds no number, so the rate reads as 0 rather than failing.
        saveTax(bill, R.id.cgst, R.id.dialog_edit_tax_prompt2, ".");
        assertEquals("0.00%", text(screen, R.id.cgstRate));
        assertEquals("0.00", text(screen, R.id.cgstAmount));
        saveTax(bill, R.id.sgst, R.id.dialog_edit_tax_prompt, ".");
        assertEquals("0.00%", text(screen, R.id.sgstRate));
        // With both rates at zero, the tax total is zero as well.
        assertEquals("0.00", text(screen, R.id.taxTextView));
    }

    /**
     * Clicks the menu item, types into the dialog it opens and confirms; the positive button saves
     * the rate.
     */
    private static void saveTax(Bill bill, int menuId, int fieldId, String rate) {
        shadowOf(bill).clickMenuItem(menuId);
        AlertDialog dialog = dialog();
        type(dialog.getWindow().getDecorView(), fieldId, rate);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }
}
