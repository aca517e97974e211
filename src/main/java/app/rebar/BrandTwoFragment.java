/*
 * Runs a rebar cost calculator for one brand: when AccessChecker grants access it shows seven
 * bar-size rows and a wire row, otherwise a hidden layout. Per-size rates, the discount percentage
 * and the brand name live in shared preferences. Dialogs save them, and loadRates and
 * loadDiscountRate read them back into static fields and views. recalculate reads the piece counts
 * and wire entries, then computes line costs, rounded weights, subtotal, discount, net and grand
 * totals, writing each into a view and a public static field. The bill screen, the share text and
 * the discount dialog read those fields, so their output reflects the last recalculate, and rates
 * must be loaded before it runs.
 */
package app.rebar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ankit.rebarcostcalculator.Bill;
import ankit.rebarcostcalculator.Convert;
import ankit.rebarcostcalculator.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Covers deprecated calls used below, such as Resources.getColor(int) and setHasOptionsMenu.
 */
@SuppressWarnings("deprecation")
public class BrandTwoFragment extends Fragment {

    /**
     * Holds whichever layout onCreateView inflated; every findViewById in this class searches it,
     * so no method that reads a view may run before onCreateView sets it.
     */
    View rootView;

    /**
     * Piece counts per bar size, written by recalculate from the count fields. Being static, they
     * are shared by all instances of this class and outlive the view, which is why the bill intent
     * can send them later.
     */
    public static int pcs6;
    public static int pcs8;
    public static int pcs10;
    public static int pcs12;
    public static int pcs16;
    public static int pcs20;
    public static int pcs25;

    /**
     * Per-size rates set by loadRates from shared preferences; each is 0 until a rate is saved for
     * that size.
     */
    public static double rate6;
    public static double rate8;
    public static double rate10;
    public static double rate12;
    public static double rate16;
    public static double rate20;
    public static double rate25;

    /**
     * Line costs from calcLineCost: rate multiplied by piece count and kept unrounded, e.g. rate
     * 55.5 and 12 pieces give 666.0.
     */
    public static double cost6;
    public static double cost8;
    public static double cost10;
    public static double cost12;
    public static double cost16;
    public static double cost20;
    public static double cost25;

    /**
     * Wire rate read from the wire_rate field during recalculate; 0 while that field is empty.
     */
    public static double wireRate;
    /**
     * Rounded weights from WeightRounder, i.e. piece count times unit weight rounded to a step of
     * 0.05; sent to the bill screen and summed into totalWeight.
     */
    public static double weight6;
    public static double weight8;
    public static double weight10;
    public static double weight12;
    public static double weight16;
    public static double weight20;
    public static double weight25;
    /**
     * Typed wire weight after the same 0.05-step rounding, treated as one piece of that weight.
     */
    public static double wireWeight;
    /**
     * Wire rate times wire weight, rounded to cents; added to netTotal for grandTotal but kept out
     * of the subtotal, so the discount does not touch it.
     */
    public static double wireCost;

    /**
     * Fixed at class initialisation from UnitWeights; each is multiplied by a piece count in
     * recalculate.
     */
    public static final double unitWeight6 = UnitWeights.weight6();
    public static final double unitWeight8 = UnitWeights.weight8();
    public static final double unitWeight10 = UnitWeights.weight10();
    public static final double unitWeight12 = UnitWeights.weight12();
    public static final double unitWeight16 = UnitWeights.weight16();
    public static final double unitWeight20 = UnitWeights.weight20();
    public static final double unitWeight25 = UnitWeights.weight25();

    /**
     * subtotal and netTotal keep the values from the last recalculate. The discount dialog reuses
     * them without reading the fields again, and onCreateView resets both to 0.
     */
    private static double subtotal = 0.0;
    /**
     * Discount percentage, e.g. 7.5 means 7.5 %, read from key discount_rate_2 in the discount_2
     * preference file.
     */
    public static double discountRate;
    /**
     * Discount in money, rounded to cents by calcDiscountAmount.
     */
    private static double discountAmount;
    private static double netTotal = 0.0;
    /**
     * netTotal plus wireCost; buildShareText reads this field directly, so it must be set before
     * the share text is built.
     */
    private static double grandTotal = 0.0;

    /**
     * Read from the brandTwo preference in onCreateView, with Brand Two as the default, and set by
     * the brand name dialog.
     */
    private String brandName;

    /**
     * Sum of all eight weights as the three-decimal text shown on screen, in the default locale;
     * null until recalculate first runs, and sent as a string to the bill screen.
     */
    public static String totalWeight;
    /**
     * Text sent by the share option; rebuilt by recalculate and by the discount dialog, and null
     * until one of them runs.
     */
    private static String shareText;

    // preference file variable
    SharedPreferences.Editor prefsEditor;

    // startActivity for result variables declaration
    ActivityResultLauncher<Intent> convertLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult> () {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Delegates to handleResult, which copies the Convert screen's counts into the
                    // form.
                    handleResult(result);
                }

                @SuppressWarnings("ConstantConditions")
                public void handleResult(ActivityResult result) {
                    // Only RESULT_OK fills the form. The seven pcs extras go into count fields f1
                    // to f7 in size order, 6 up to 25. Nothing is recalculated here, so costs and
                    // totals change only at the next recalculate.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // get data from Bundle
                        Bundle data = result.getData().getExtras();
                        // send data to calculator
                        String calc6 = data.getString("pcs6");
                        // A missing key gives null, which setText shows as empty text, and
                        // readPcsCount later reads that as 0.
                        EditText f1 = rootView.findViewById(R.id.f1);
                        f1.setText(calc6);

                        String calc8 = data.getString("pcs8");
                        EditText f2 = rootView.findViewById(R.id.f2);
                        f2.setText(calc8);

                        String calc10 = data.getString("pcs10");
                        EditText f3 = rootView.findViewById(R.id.f3);
                        f3.setText(calc10);

                        String calc12 = data.getString("pcs12");
                        EditText f4 = rootView.findViewById(R.id.f4);
                        f4.setText(calc12);

                        String calc16 = data.getString("pcs16");
                        EditText f5 = rootView.findViewById(R.id.f5);
                        f5.setText(calc16);

                        String calc20 = data.getString("pcs20");
                        EditText f6 = rootView.findViewById(R.id.f6);
                        f6.setText(calc20);

                        String calc25 = data.getString("pcs25");
                        EditText f7 = rootView.findViewById(R.id.f7);
                        f7.setText(calc25);

                        // Clears every extra on the host activity's intent, so later reads of that
                        // intent find none.
                        // reset the activity's intent extras
                        getActivity().getIntent().replaceExtras(new Intent());
                    }
                }
            });

    // the calculator is shown only when access is granted
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new view shows no totals: reset only subtotal and netTotal. Counts, rates and other
        // totals keep their values.
        subtotal = 0.0;
        netTotal = 0.0;
        // Without access the hidden layout is inflated, and no rates, discount, navigation
        // listener or recalculate button are set up.
        if (AccessChecker.hasAccess(getActivity())) {
            // Inflated before loadRates and loadDiscountRate, because both write into views of
            // this layout.
            rootView = inflater.inflate(R.layout.fragment_brand_two, container, false);
            setHasOptionsMenu(true);

            // load brand rates from shared preferences
            loadRates();

            // get brand name from shared preferences
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                    "brandTwo", Context.MODE_PRIVATE);
            // The same brandTwo file and key are written by showBrandNameDialog; Brand Two is used
            // until a name is saved.
            brandName = sharedPreferences.getString("brandTwo", "Brand Two");

            // get discount rate from shared preferences
            discountRate = loadDiscountRate(rootView.findViewById(R.id.discountRate),
                    "discount_rate_2");

            // NAVIGATION BAR / ////////////////////////////////////////////////////////////
            BottomNavigationView bottomNav = rootView.findViewById(R.id.bottom_navigation2);
            bottomNav.setBackgroundColor(getResources().getColor(R.color.lite_grey));
            bottomNav.setOnItemSelectedListener(
                    new NavigationBarView.OnItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                            // Item ids pick the action; every branch returns true, including share
                            // and any other id, so each tap marks the item as selected.
                            int itemId = item.getItemId();
                            if (itemId == R.id.brand_rates) {
                                showBrandRatesDialog();
                                return true;
                            } else if (itemId == R.id.discount) {
                                showDiscountDialog();
                                return true;
                            } else if (itemId == R.id.convert) {
                                Intent intent = new Intent(getActivity(), Convert.class);
                                // The launcher was registered when the fragment was constructed,
                                // as registerForActivityResult requires; Convert's answer arrives
                                // in handleResult.
                                convertLauncher.launch(intent);
                                return true;
                            } else if (itemId == R.id.bill) {
                                // pass variable to new intent and put in bill
                                Intent intent = new Intent(getActivity(), Bill.class);
                                // The bill gets the values stored by the last recalculate and
                                // discount save, not the current text of the fields, so counts
                                // typed since then are left out until recalculate runs.
                                Bundle billExtras = new Bundle();
                                billExtras.putInt("6pcs", pcs6);
                                billExtras.putDouble("6rate", rate6);
                                billExtras.putDouble("6totalWeight", weight6);
                                billExtras.putInt("8pcs", pcs8);
                                billExtras.putDouble("8rate", rate8);
                                billExtras.putDouble("8totalWeight", weight8);
                                billExtras.putInt("10pcs", pcs10);
                                billExtras.putDouble("10rate", rate10);
                                billExtras.putDouble("10totalWeight", weight10);
                                billExtras.putInt("12pcs", pcs12);
                                billExtras.putDouble("12rate", rate12);
                                billExtras.putDouble("12totalWeight", weight12);
                                billExtras.putInt("16pcs", pcs16);
                                billExtras.putDouble("16rate", rate16);
                                billExtras.putDouble("16totalWeight", weight16);
                                billExtras.putInt("20pcs", pcs20);
                                billExtras.putDouble("20rate", rate20);
                                billExtras.putDouble("20totalWeight", weight20);
                                billExtras.putInt("25pcs", pcs25);
                                billExtras.putDouble("25rate", rate25);
                                billExtras.putDouble("25totalWeight", weight25);
                                // After the per-size counts, rates and weights come the wire
                                // inputs and the discount percentage; the bill receives no money
                                // totals, only these inputs and the weights.
                                billExtras.putDouble("wireRate", wireRate);
                                billExtras.putDouble("wireWeight", wireWeight);
                                billExtras.putDouble("discountRate", discountRate);
                                // add totalWeight
                                billExtras.putString("totalWeight", totalWeight);
                                intent.putExtras(billExtras);
                                startActivity(intent);
                                return true;
                            } else if (itemId == R.id.change_brand) {
                                showBrandNameDialog();
                                return true;
                            } else if (itemId == R.id.share) {
                                showOptionsDialog();
                            }
                            return true;
                        }
                    });

            // button that triggers recalculation
            Button recalculate = rootView.findViewById(R.id.floatingActionButton);
            // Typing in a field updates nothing until this button runs recalculate.
            recalculate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recalculate();
                }
            });
            recalculate.setBackgroundColor(getResources().getColor(R.color.orange));
        } else {
            // No ids of the calculator layout are looked up in this branch.
            rootView = inflater.inflate(R.layout.fragment_hidden_b_2, container,false);
        }
        return rootView;
    }

    /**
     * The steps run in dependency order: per-size weights and costs, then the weight total,
     * subtotal, discount and net total, and last the wire cost and grand total. Each step writes
     * both its view and its static field. Blank fields count as 0. A piece count that is not a
     * whole number throws NumberFormatException; wire text that holds no number counts as 0.
     */
    public void recalculate() {
        // get the number of 6mm bars
        pcs6 = readPcsCount(R.id.f1);
        // Uses rate6 as loaded by loadRates; a newly saved rate is picked up because the brand
        // rates dialog reloads the rates after saving.
        cost6 = calcLineCost(rate6, pcs6, R.id.dbl1);
        // E.g. 2 pieces at unit weight 0.565 give 1.13, which rounds to 1.15.
        weight6 = WeightRounder.roundWeight(pcs6, unitWeight6);
        // display weight
        TextView weightDisplay1 = rootView.findViewById(R.id.displayWeight1);
        // %.3f follows the default locale, so 1.15 shows as 1.150, or 1,150 where a comma is the
        // decimal mark.
        String weightString1 = String.format(Locale.getDefault(), "%.3f", weight6);
        weightDisplay1.setText(weightString1);

        // get the number of 8mm bars
        pcs8 = readPcsCount(R.id.f2);
        // Each later size repeats the 6 block: count, line cost into its dbl view, rounded weight
        // into its displayWeight view.
        cost8 = calcLineCost(rate8, pcs8, R.id.dbl2);
        weight8 = WeightRounder.roundWeight(pcs8, unitWeight8);
        // display weight
        TextView weightDisplay2 = rootView.findViewById(R.id.displayWeight2);
        String weightString2 = String.format(Locale.getDefault(), "%.3f", weight8);
        weightDisplay2.setText(weightString2);

        // get the number of 10mm bars
        pcs10 = readPcsCount(R.id.f3);
        cost10 = calcLineCost(rate10, pcs10, R.id.dbl3);
        weight10 = WeightRounder.roundWeight(pcs10, unitWeight10);
        // display weight
        TextView weightDisplay3 = rootView.findViewById(R.id.displayWeight3);
        String weightString3 = String.format(Locale.getDefault(), "%.3f", weight10);
        weightDisplay3.setText(weightString3);

        // get the number of 12mm bars
        pcs12 = readPcsCount(R.id.f4);
        cost12 = calcLineCost(rate12, pcs12, R.id.dbl4);
        weight12 = WeightRounder.roundWeight(pcs12, unitWeight12);
        // display weight
        TextView weightDisplay4 = rootView.findViewById(R.id.displayWeight4);
        String weightString4 = String.format(Locale.getDefault(), "%.3f", weight12);
        weightDisplay4.setText(weightString4);

        // get the number of 16mm bars
        pcs16 = readPcsCount(R.id.f5);
        cost16 = calcLineCost(rate16, pcs16, R.id.dbl5);
        weight16 = WeightRounder.roundWeight(pcs16, unitWeight16);
        // display weight
        TextView weightDisplay5 = rootView.findViewById(R.id.displayWeight5);
        String weightString5 = String.format(Locale.getDefault(), "%.3f", weight16);
        weightDisplay5.setText(weightString5);

        // get the number of 20mm bars
        pcs20 = readPcsCount(R.id.f6);
        cost20 = calcLineCost(rate20, pcs20, R.id.dbl6);
        weight20 = WeightRounder.roundWeight(pcs20, unitWeight20);
        // display weight
        TextView weightDisplay6 = rootView.findViewById(R.id.displayWeight6);
        String weightString6 = String.format(Locale.getDefault(), "%.3f", weight20);
        weightDisplay6.setText(weightString6);

        // get the number of 25mm bars
        pcs25 = readPcsCount(R.id.f7);
        cost25 = calcLineCost(rate25, pcs25, R.id.dbl7);
        weight25 = WeightRounder.roundWeight(pcs25, unitWeight25);
        // display weight
        TextView weightDisplay7 = rootView.findViewById(R.id.displayWeight7);
        String weightString7 = String.format(Locale.getDefault(), "%.3f", weight25);
        weightDisplay7.setText(weightString7);

        // handle wire weight and display
        EditText editText = rootView.findViewById(R.id.wire_weight);
        String wString = editText.getText().toString();
        // Only an exactly empty string short-cuts to 0; any other text goes through
        // CurrencyFormatter.parseTyped.
        final double wWeight = wString.equals("") ? 0.0 : CurrencyFormatter.parseTyped(wString);
        // One piece of the typed weight runs through the same rounding as the bars, e.g. 2.37
        // becomes 2.35.
        wireWeight = WeightRounder.roundWeight(1, wWeight);
        // display weight
        TextView weightDisplay8 = rootView.findViewById(R.id.displayWeight8);
        String weightString8 = String.format(Locale.getDefault(), "%.3f", wireWeight);
        weightDisplay8.setText(weightString8);
        // get wireCost and display
        wireCost = (double) Math.round(wireRate * wireWeight * 100) / 100;

        // target calculation: weight total
        totalWeight =  displayWeightTotal (
                weight6, weight8, weight10, weight12, weight16, weight20, weight25, wireWeight);

        // target calculation: cost total
        double costTotal = showCostTotal (
                cost6, cost8, cost10, cost12, cost16, cost20, cost25);
        // share costTotal to discount calculation
        subtotal = costTotal;

        // display discount amount. Display in discountAmount field in totals
        discountAmount = calcDiscountAmount (discountRate, subtotal);

        // display net total. Display in subtotal_total field in totals
        netTotal = calcNetTotal (subtotal, discountAmount);

        // The wire rate is read only after the discount steps, which do not use it.
        String wCostInput = ((TextView) rootView.findViewById(R.id.wire_rate)).getText().toString();
        wireRate = (wCostInput.equals("")) ? 0.0 : CurrencyFormatter.parseTyped(wCostInput);
        // Rounded to cents. For example, 2.5 × 12.25 = 30.625, Math.round(3062.5) = 3063, which
        // shows as 30.63.
        final double wireProduct = wireRate * wireWeight;
        wireCost = (double) Math.round(wireProduct * 100) / 100;
        // display wireCost
        TextView wCostOutput = rootView.findViewById(R.id.wcost);
        String wc = CurrencyFormatter.format(wireCost, getContext());
        // Shows the rounded wire cost, the same value grandTotal adds below.
        wCostOutput.setText(wc);

        // display grandTotal (uses the wire cost as rounded and shown)
        grandTotal = netTotal + wireCost;
        String grandTotalFormat = CurrencyFormatter.format(grandTotal, getContext());
        TextView grandTotalDOutput = rootView.findViewById(R.id.grandTotal);
        grandTotalDOutput.setText(grandTotalFormat);

        // display units and their costs for share
        shareText = buildShareText(pcs6, pcs8, pcs10, pcs12, pcs16, pcs20, pcs25, rate6, rate8, rate10,
                rate12, rate16, rate20, rate25, cost6, cost8, cost10, cost12, cost16, cost20, cost25,
                costTotal, discountRate, discountAmount, netTotal, wireCost
        );
    }

    // METHODS FOR DIALOGS
    // dialog for entering the discount rate
    public void showDiscountDialog() {
        // Saves a discount percentage and refreshes the discount, net total, grand total and share
        // text. The wire cost view is left as it was.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams")
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_discount, null);
        EditText discountField = dialogView.findViewById(R.id.discountRateInput);
        // Only digits, point and comma can be typed, so both decimal marks are accepted; the
        // replaceAll below strips any other character that still reaches the text.
        discountField.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        builder.setView(dialogView);
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.Save),
                new DialogInterface.OnClickListener() {
                    @SuppressWarnings("EmptyCatchBlock")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String discount = discountField.getText().toString().trim();
                        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
                        // With setParseBigDecimal the DecimalFormat returns a BigDecimal, which
                        // the cast below relies on, and the typed decimals stay exact until
                        // rounding.
                        if (numberFormat instanceof DecimalFormat) {
                            ((DecimalFormat) numberFormat).setParseBigDecimal(true);
                        }
                        try {
                            // Everything except digits, points and commas is stripped first. A
                            // result that holds no number throws ParseException, and an empty
                            // string is then saved, which loadDiscountRate reads as 0.
                            Number parsed =  numberFormat.parse(CurrencyFormatter.decimalMark(discount.replaceAll("[^\\d.,]", ""), numberFormat));
                            BigDecimal bigDecimal = (BigDecimal) parsed;
                            // HALF_UP to two decimals, e.g. 7.455 becomes 7.46 and 7.454 becomes
                            // 7.45; Double.toString then writes 7.46 with a point, the form
                            // Double.parseDouble in loadDiscountRate expects.
                            bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
                            double localDiscount = bigDecimal.doubleValue();
                            discount = Double.toString(localDiscount);
                        }
                        catch(ParseException ignored) {
                            discount = "";
                        }
                        // save discount rate to shared preferences
                        SharedPreferences discountPreferences = getActivity().getSharedPreferences("discount_2", Context.MODE_PRIVATE);
                        // Same discount_2 file and discount_rate_2 key that loadDiscountRate
                        // reads.
                        SharedPreferences.Editor editor = discountPreferences.edit();
                        editor.putString("discount_rate_2", discount);
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so the reload right after already sees the new value.
                        editor.apply();
                        // reload and display the saved discount rate
                        discountRate = loadDiscountRate(rootView.findViewById(R.id.discountRate),
                                "discount_rate_2");
                        // display discount amount. Place in discountAmount field in totals
                        discountAmount = calcDiscountAmount(discountRate, subtotal);
                        // display net total. Place in subtotal_total field in totals
                        netTotal = calcNetTotal (subtotal, discountAmount);
                        // Reuses subtotal and wireCost from the last recalculate; subtotal is 0
                        // after onCreateView until recalculate runs, giving a discount of 0, while
                        // wireCost keeps its last static value.
                        grandTotal = netTotal + wireCost;
                        TextView grandTotalDOutput = rootView.findViewById(R.id.grandTotal);
                        grandTotalDOutput.setText(CurrencyFormatter.format(grandTotal, getContext()));
                        // refresh shared units and total display
                        shareText = buildShareText(pcs6, pcs8, pcs10, pcs12, pcs16, pcs20, pcs25,
                                rate6, rate8, rate10, rate12, rate16, rate20, rate25, cost6, cost8,
                                cost10, cost12, cost16, cost20, cost25, subtotal, discountRate,
                                discountAmount, netTotal, wireCost
                        );
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // dialog for entering brand rates
    public void showBrandRatesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams")
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_brand_rates, null);
        // Rate fields in size order 6 to 25; each accepts only digits, point and comma.
        int[] fields = {
                R.id.rate6, R.id.rate8, R.id.rate10, R.id.rate12, R.id.rate16,
                R.id.rate20, R.id.rate25
        };
        for (int field : fields) {
            EditText e = dialogView.findViewById(field);
            e.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        }
        builder.setView(dialogView);
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.Save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each size goes to its own preference file and key, the same pairs
                        // loadRates reads. All seven are saved on every press, whatever their
                        // fields hold.
                        saveRate(dialogView.findViewById(R.id.rate6), "pre6_2",
                                "newRate6_2");
                        saveRate(dialogView.findViewById(R.id.rate8), "pre8_2",
                                "newRate8_2");
                        saveRate(dialogView.findViewById(R.id.rate10), "pre10_2",
                                "newRate10_2");
                        saveRate(dialogView.findViewById(R.id.rate12), "pre12_2",
                                "newRate12_2");
                        saveRate(dialogView.findViewById(R.id.rate16), "pre16_2",
                                "newRate16_2");
                        saveRate(dialogView.findViewById(R.id.rate20), "pre20_2",
                                "newRate20_2");
                        saveRate(dialogView.findViewById(R.id.rate25), "pre25_2",
                                "newRate25_2");
                        Toast.makeText(getActivity(), getResources().getString(R.string.rates_saved),
                                Toast.LENGTH_SHORT).show();
                        // Reloading refreshes the rate fields and their displays, but line costs
                        // and totals keep the old rates until recalculate runs.
                        loadRates();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    // METHODS  ///////////////////////// // METHODS ///////////////////////// // METHODS

    // method for saving new rates
    @SuppressWarnings({"ConstantConditions", "EmptyCatchBlock"})
    public void saveRate(EditText editText, String pref, String key) {
        // Parses like the discount dialog: strips characters, rounds HALF_UP to 2 decimals, and
        // stores with a point. On ParseException an empty string is stored, which loads as 0.
        String rate = editText.getText().toString().trim();
        // The default locale's NumberFormat parses the text, so that locale's grouping and decimal
        // marks apply.
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        if (numberFormat instanceof DecimalFormat) {
            ((DecimalFormat) numberFormat).setParseBigDecimal(true);
        }
        try {
            Number parsed =  numberFormat.parse(CurrencyFormatter.decimalMark(rate.replaceAll("[^\\d.,]", ""), numberFormat));
            BigDecimal bigDecimal = (BigDecimal) parsed;
            bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
            double localRate = bigDecimal.doubleValue();
            rate = Double.toString(localRate);
        }
        catch(ParseException ignored) {
            rate = "";
        }
        // save the rate to shared preferences
        SharedPreferences reference = getActivity().getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = reference.edit();
        editor.putString(key, rate);
        editor.apply();
    }

    // method for loading saved rates
    @SuppressLint("SetTextI18n")
    public void loadRates () {
        // Each size has its own preference file pre<size>_2 and key newRate<size>_2. loadRate also
        // writes the formatted rate into that size's rateDisplay view, so rootView must hold the
        // calculator layout.
        rate6 = loadRate("pre6_2", "newRate6_2",
                rootView.findViewById(R.id.rateDisplay1));
        rate8 = loadRate("pre8_2", "newRate8_2",
                rootView.findViewById(R.id.rateDisplay2));
        rate10 = loadRate("pre10_2", "newRate10_2",
                rootView.findViewById(R.id.rateDisplay3));
        rate12 = loadRate("pre12_2", "newRate12_2",
                rootView.findViewById(R.id.rateDisplay4));
        rate16 = loadRate("pre16_2", "newRate16_2",
                rootView.findViewById(R.id.rateDisplay5));
        rate20 = loadRate("pre20_2", "newRate20_2",
                rootView.findViewById(R.id.rateDisplay6));
        rate25 = loadRate("pre25_2", "newRate25_2",
                rootView.findViewById(R.id.rateDisplay7));
    }

    // method for displayed new brand name
    public void showBrandNameDialog () {
        // A bare EditText built in code serves as the whole dialog body.
        final EditText input = new EditText(getActivity());
        // limit brand name to 10 characters
        InputFilter[] filters = new InputFilter[1];
        // Text past 10 characters is dropped by the filter as it is entered.
        filters[0] = new InputFilter.LengthFilter(10);
        input.setFilters(filters);
        AlertDialog.Builder fileNameDialog = new AlertDialog.Builder(getActivity());
        fileNameDialog.setTitle(getResources().getString(R.string.brand_name));
        fileNameDialog.setView(input);
        fileNameDialog.setCancelable(true);
        // The empty listener only makes the builder create a positive button. Its click handling
        // is replaced after show, because the default handling would dismiss the dialog on every
        // press.
        fileNameDialog.setPositiveButton(getResources().getString(R.string.Save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        fileNameDialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        final AlertDialog dialog = fileNameDialog.create();
        // getButton returns the button only after show has built the dialog, so this order is
        // required.
        dialog.show();
        // the positive button is overridden so an empty name keeps the dialog open
        Button positiveButton =  dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a name made only of spaces counts as empty and the dialog stays open
                // with a message.
                brandName = input.getEditableText().toString().trim();
                if (TextUtils.isEmpty(brandName)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.brand_return),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Save brand name to SharedPreferences
                    // Same file and key that onCreateView reads.
                    prefsEditor = getActivity().getSharedPreferences(
                            "brandTwo", Context.MODE_PRIVATE).edit();
                    prefsEditor.putString("brandTwo", brandName);
                    prefsEditor.apply();
                    dialog.dismiss(); // first Dismiss AlertDialog
                    // launch dialog for User information
                    AlertDialog.Builder changeBrand = new AlertDialog.Builder(getActivity());
                    // A second dialog confirms the save; its OK button has no listener and only
                    // closes it.
                    changeBrand.setMessage(getResources().getString(R.string.brand_saved));
                    changeBrand.setNeutralButton(getResources().getString(R.string.OK), null);
                    AlertDialog alert = changeBrand.create();
                    // display alert
                    alert.show();
                }
            }
        });
    }

    // provide user with option to share brand rate to other apps
    @SuppressLint("InflateParams")
    public void showOptionsDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(
                R.array.sharing,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes follow the order of R.array.sharing: 0 shares shareText as plain
                        // text and 1 opens the brand name dialog; any other index only closes the
                        // list.
                        if (which == 0) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            sendIntent.setType("text/plain");
                            // The chooser, titled with the app name, lets the user pick the
                            // receiving app.
                            Intent shareIntent = Intent.createChooser(sendIntent,
                                    getResources().getString(R.string.app_name));
                            startActivity(shareIntent);
                        } else if (which == 1) {
                            // change brand details
                            showBrandNameDialog();
                        }
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
// calculated result
// display weight total
    public String displayWeightTotal (
            double weight6, double weight8, double weight10, double weight12,
            double weight16, double weight20, double weight25, double wireWeight
    ) {
        // Parameters shadow the static fields of the same names. Adds the seven rounded bar
        // weights and the wire weight, e.g. 1.15 + 2.35 = 3.5, shown and returned as 3.500; the
        // returned text becomes totalWeight.
        double weightTotal = weight6 + weight8 + weight10 + weight12 + weight16 +
                weight20 + weight25 +  wireWeight;
        String weightTotalString = String.format(Locale.getDefault(), "%.3f", weightTotal);
        TextView wT = rootView.findViewById(R.id.weightTotal);
        wT.setText(weightTotalString);
        return weightTotalString;
    }

    // display cost total
    @SuppressLint("SetTextI18n")
    public double showCostTotal (
            double cost6, double cost8, double cost10, double cost12, double cost16,
            double cost20, double cost25
    ) {
        // Sums the unrounded line costs only; the wire cost joins later in grandTotal.
        double costTotal = cost6 + cost8 + cost10 + cost12 + cost16 + cost20 + cost25;
        String ct = CurrencyFormatter.format(costTotal, getContext());
        TextView subTotal = rootView.findViewById(R.id.subtotal);
        subTotal.setText(ct);
        return costTotal;
    }

    // calculate net total and display
    @SuppressLint("SetTextI18n")
    public double calcNetTotal (double subtotal, double discountAmount) {
        // The discount amount is already rounded to cents.
        double netTotal = subtotal - discountAmount;
        String dbTotal = CurrencyFormatter.format(netTotal, getContext());
        TextView subtotalTotalOutput = rootView.findViewById(R.id.subtotal_total);
        subtotalTotalOutput.setText(dbTotal);
        // Returns the unformatted value so callers can store it in netTotal.
        return netTotal;
    }

    // get / display discount rate
    @SuppressLint("SetTextI18n")
    public double loadDiscountRate (TextView tv, String key) {
        SharedPreferences discountPreferences = getActivity().getSharedPreferences("discount_2", Context.MODE_PRIVATE);
        // Default 0 when nothing was saved; an empty saved string also gives 0. Saved values carry
        // a point, as Double.toString writes them, which Double.parseDouble needs.
        String brandLocalDiscountRate = discountPreferences.getString(key, "0");
        double localRate = (brandLocalDiscountRate.equals("")) ?
                0.0 : Double.parseDouble(brandLocalDiscountRate);
        String textRate = CurrencyFormatter.format(localRate, getContext());
        // The rate goes through CurrencyFormatter.format and then gets the percent_sign string
        // appended.
        tv.setText(textRate + getResources().getString(R.string.percent_sign));
        return localRate;
    }

    // display discount amount
    @SuppressLint("SetTextI18n")
    public double calcDiscountAmount (double discountRate, double subtotal) {
        // Percentage of subtotal rounded to cents, e.g. 7.5 % of 1234.56 = 92.592, times 100 =
        // 9259.2, rounded to 9259, giving 92.59.
        double discount_total = (double) Math.round((discountRate/100 * subtotal)*100) /100;
        String dt = CurrencyFormatter.format(discount_total, getContext());
        TextView discount = rootView.findViewById(R.id.discountAmount);
        discount.setText(dt);
        return discount_total;
    }

    // get price // display price/kg
    @SuppressLint("SetTextI18n")
    public double loadRate (String pref, String key, TextView tv) {
        SharedPreferences reference = getActivity().getSharedPreferences(pref, Context.MODE_PRIVATE);
        // Same rule as loadDiscountRate: a missing key or an empty saved string gives 0.
        String brandRate = reference.getString(key, "0");
        double localRate = (brandRate.equals("")) ? 0.0 : Double.parseDouble(brandRate);
        String textRate = CurrencyFormatter.format(localRate, getContext());
        tv.setText(textRate);
        return localRate;
    }
    // calculate and display the cost of one bar size
    @SuppressLint("SetTextI18n")
    public double calcLineCost (double rate, int pcs, int costDisplay) {
        // Price is rate times piece count, left unrounded; only the text shown is formatted.
        double cost = rate * pcs;
        String dbCost = CurrencyFormatter.format(cost, getContext());
        TextView costOutput = rootView.findViewById(costDisplay);
        costOutput.setText(dbCost);
        return cost;
    }
    // method to generate text for sharing via SEND
    @SuppressLint("StringFormatMatches")
    public String buildShareText (
            int n6, int n8, int n10, int n12, int n16, int n20, int n25, double r6,
            double r8, double r10, double r12, double r16, double r20, double r25,
            double c6, double c8, double c10, double c12, double c16, double c20,
            double c25, double subtotal, double discountRate, double discountAmount, double netTotal, double wireCost
    ) {
        // x6mm ....   5     7      25.45      127.25 (x.xx, x.xx, xx.xx, xxx.xx)

        return getResources().getString(R.string.date) +
                "  " + String.format("%6s", getResources().getString(R.string.number)) +
                "  " +
                getResources().getString(R.string.rate_per_kilo) +
                "  " +
                getResources().getString(R.string.cost) + "\n" +
                getResources().getString(R.string.unit_6) + "    " +
                String.format("%6s", n6 + "    " + r6 + "    " + c6) + "\n" +
                getResources().getString(R.string.unit_8) + "    " +
                String.format("%6s", n8 + "    " + r8 + "    " + c8) + "\n" +
                getResources().getString(R.string.unit_10) + "   " +
                String.format("%6s", n10 + "    " + r10 + "    " + c10) + "\n" +
                getResources().getString(R.string.unit_12) + "   " +
                String.format("%6s", n12 + "    " + r12 + "    " + c12) + "\n" +
                getResources().getString(R.string.unit_16) + "   " +
                String.format("%6s", n16 + "    " + r16 + "    " + c16) + "\n" +
                getResources().getString(R.string.unit_20) + "   " +
                String.format("%6s", n20 + "    " + r20 + "   " + c20) + "\n" +
                getResources().getString(R.string.unit_25) + "   " +
                String.format("%6s", n25 + "    " + r25 + "    " + c25) + "\n" +
                "                     " + String.format("%6s", getResources().getString(R.string.total)) +
                "  " + subtotal + "\n" +
                "      " + String.format("%8s", getResources().getString(R.string.discount)) + " " +
                String.format(Locale.getDefault(), "%4.1f", discountRate) + "%  " + discountAmount +
                "\n                   " + String.format("%6s", getResources().getString(R.string.total)) +
                "  " + netTotal + "\n" +
                getResources().getString(R.string.wire) + "    " +
                String.format("%6s", wireWeight + "  " + wireRate + "  " + wireCost) +
                "\n                 " + String.format("%6s", getResources().getString(R.string.total)) +
                "  " + grandTotal;
    }

    // read value in edittext number of bar. Return 0 if blank, else value
    public int readPcsCount (int pcsValueId) {
        EditText editText = rootView.findViewById(pcsValueId);
        String convertedValueOfPcs = editText.getText().toString();
        // Only an exactly empty field gives 0. The text is not trimmed, so text that is not a
        // plain int, such as 2.5, a padded number or a value past int range, makes
        // Integer.parseInt throw NumberFormatException, which stops recalculate.
        return convertedValueOfPcs.equals("") ? 0 : Integer.parseInt(convertedValueOfPcs);
    }
}
