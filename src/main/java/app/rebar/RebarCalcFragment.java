/*
 * Turns piece counts for seven bar sizes, plus a typed wire weight and wire price, into amounts,
 * rounded weights, a subtotal, a percentage discount and a grand total, and shows each figure in
 * its own view. Pressing Calculate runs recalculate, which reads the inputs, multiplies counts by
 * rates and then chains updateTotal, computeDiscount and computeNet before adding the wire cost.
 * Per-size rates, the discount percentage and a brand name are stored in SharedPreferences; the
 * dialogs parse what is typed under the device locale, save it and load it back into static
 * fields. Results are held in static fields that the discount dialog, the share text and the Bill
 * screen read, so they reflect the last Calculate and not text typed since. A Convert activity
 * started from the bottom bar can send back piece counts, which are written into the input fields.
 */
package app.rebar;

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
 * Fragment behind the rebar calculator screen. recalculate, the three dialogs and the bottom-bar
 * handlers in onCreateView all update one shared set of static fields.
 */
public class RebarCalcFragment extends Fragment {
    /**
     * Brand name loaded in onCreateView, with "Brand One" when none is stored, and replaced when a
     * non-empty name is saved in the brand dialog.
     */
    String brandName;
    /**
     * View inflated in onCreateView. Every findViewById call on the main screen goes through it,
     * so those methods work only after onCreateView has run.
     */
    View rootView;
    /**
     * Editor kept from the last brand save. The value is written with apply() when the name is
     * saved.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Piece counts from the last recalculate. They are static, so every instance of the fragment
     * shares them and they outlive a recreated view for as long as the process lives. They are
     * also sent to the Bill screen.
     */
    public static int pcs6, pcs8, pcs10, pcs12, pcs16, pcs20, pcs25;
    /**
     * Per-size rates filled by loadRates from SharedPreferences. They stay 0 for any size that has
     * no stored or no parsable rate.
     */
    public static double rate6, rate8, rate10, rate12, rate16, rate20, rate25;
    /**
     * wireRate and wireWeight come from the two wire fields, discountRate from the saved
     * percentage, and weightN from WeightRounder for each size. All of them are bundled for the
     * Bill screen.
     */
    public static double wireRate, wireWeight, discountRate, weight6, weight8, weight10, weight12, weight16, weight20, weight25;
    /**
     * Totals kept between a Calculate and a later discount save, so the discount dialog can work
     * out a new net and grand total without reading the inputs again.
     */
    private static double subtotal, netAmount, grandTotal, discountAmount;
    /**
     * Unrounded rate × pieces per size, plus the wire cost rounded to two decimals. The discount
     * dialog reuses them when it rebuilds the share text.
     */
    public static double amount6, amount8, amount10, amount12, amount16, amount20, amount25, wireCost;
    /**
     * Weight of one piece of each size, fixed once when the class is initialised. Each is
     * multiplied by the piece count inside WeightRounder.roundWeight.
     */
    public static final double unitWeight6 = UnitWeights.weight6();
    public static final double unitWeight8 = UnitWeights.weight8();
    public static final double unitWeight10 = UnitWeights.weight10();
    public static final double unitWeight12 = UnitWeights.weight12();
    public static final double unitWeight16 = UnitWeights.weight16();
    public static final double unitWeight20 = UnitWeights.weight20();
    public static final double unitWeight25 = UnitWeights.weight25();
    /**
     * Text sent by the Share menu item. It is built by buildSummary at the end of recalculate and
     * again after a discount save.
     */
    private static String shareText;
    /**
     * Total weight as a string with three decimals in the device locale, so it may use ',' as the
     * decimal mark. It is passed as-is under "totalWeight" to the Bill screen.
     */
    public static String totalWeightRebar;

    /**
     * Registered in a field initialiser, so the registration happens while the fragment is being
     * created, which registerForActivityResult requires. The item_converts case launches Convert
     * through this launcher.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {

            // A cancelled or failed Convert returns another result code and leaves every field
            // untouched.
            if (result.getResultCode() == Activity.RESULT_OK) {
                // Reads the piece counts Convert returned as strings under the keys pcs6 to pcs25.
                // The local names hide the static int fields of the same name.
                Bundle data = result.getData().getExtras();

                String pcs6 = data.getString("pcs6");
                EditText etPcs6 = rootView.findViewById(R.id.et6);
                // Only the text is set here. Amounts and totals change when recalculate runs on
                // the next Calculate press.
                etPcs6.setText(pcs6);

                String pcs8 = data.getString("pcs8");
                EditText etPcs8 = rootView.findViewById(R.id.et8);
                etPcs8.setText(pcs8);

                String pcs10 = data.getString("pcs10");
                EditText etPcs10 = rootView.findViewById(R.id.et10);
                etPcs10.setText(pcs10);

                String pcs12 = data.getString("pcs12");
                EditText etPcs12 = rootView.findViewById(R.id.et12);
                etPcs12.setText(pcs12);

                String pcs16 = data.getString("pcs16");
                EditText etPcs16 = rootView.findViewById(R.id.et16);
                etPcs16.setText(pcs16);

                String pcs20 = data.getString("pcs20");
                EditText etPcs20 = rootView.findViewById(R.id.et20);
                etPcs20.setText(pcs20);

                String pcs25 = data.getString("pcs25");
                EditText etPcs25 = rootView.findViewById(R.id.et25);
                etPcs25.setText(pcs25);

                //After copying the values, remove all the extras of the current Intent
                getActivity().getIntent().replaceExtras(new Intent());
            }
        }

    });

    /**
     * Adds the seven per-size amounts, shows the sum in currency format and returns it. The local
     * subtotal hides the static field, which recalculate assigns from the return value. Example:
     * 1351.5 + 900 + 0 + … gives 2251.5.
     */
    public double updateTotal(double amount6, double amount8, double amount10,
                              double amount12, double amount16, double amount20,
                              double amount25) {
        double subtotal;
        subtotal = amount6 + amount8 + amount10 + amount12 + amount16 + amount20 + amount25;
        // CurrencyFormatter formats for the display only. The unformatted double is what is
        // returned and used in later sums.
        String subText = CurrencyFormatter.format(subtotal, getContext());
        TextView tvSubTotal = rootView.findViewById(R.id.tvSubtotal);    //find the subtotal textview by id
        tvSubTotal.setText(subText);    //set the final output of the subtotal textview
        return subtotal;        //return the calculated value
    }

    /**
     * Runs when Calculate is pressed. The steps must stay in this order: amounts feed the
     * subtotal, the subtotal feeds the discount, the discount feeds the net, and grandTotal must
     * be set before buildSummary, because the summary reads the static grandTotal, wireWeight and
     * wireRate.
     */
    public void recalculate() {
        /*
        * get the number of pieces for each of the 7 available options by getting the
        * integer representation of the string inputted in the corresponding EditText,
        * then show the amount and the weight of each option. A summary text for
        * sharing is built at the end.
         */

        pcs6 = readPcs(R.id.et6);
        // For each size, showAmount both shows and returns rate × pieces. The weight is rounded by
        // WeightRounder and shown with three decimals in the device locale, so 12.5 shows as
        // 12,500 where ',' is the decimal mark.
        amount6 = showAmount(rate6, pcs6, R.id.amount6);
        weight6 = WeightRounder.roundWeight(pcs6, unitWeight6);
        TextView weight6View = rootView.findViewById(R.id.weight6);
        weight6View.setText(String.format(Locale.getDefault(), "%.3f", weight6));

        pcs8 = readPcs(R.id.et8);
        amount8 = showAmount(rate8, pcs8, R.id.amount8);
        weight8 = WeightRounder.roundWeight(pcs8, unitWeight8);
        TextView weight8View = rootView.findViewById(R.id.weight8);
        weight8View.setText(String.format(Locale.getDefault(), "%.3f", weight8));

        pcs10 = readPcs(R.id.et10);
        amount10 = showAmount(rate10, pcs10, R.id.amount10);
        weight10 = WeightRounder.roundWeight(pcs10, unitWeight10);
        TextView weight10View = rootView.findViewById(R.id.weight10);
        weight10View.setText(String.format(Locale.getDefault(), "%.3f", weight10));

        pcs12 = readPcs(R.id.et12);
        amount12 = showAmount(rate12, pcs12, R.id.amount12);
        weight12 = WeightRounder.roundWeight(pcs12, unitWeight12);
        TextView weight12View = rootView.findViewById(R.id.weight12);
        weight12View.setText(String.format(Locale.getDefault(), "%.3f", weight12));

        pcs16 = readPcs(R.id.et16);
        amount16 = showAmount(rate16, pcs16, R.id.amount16);
        weight16 = WeightRounder.roundWeight(pcs16, unitWeight16);
        TextView weight16View = rootView.findViewById(R.id.weight16);
        weight16View.setText(String.format(Locale.getDefault(), "%.3f", weight16));

        pcs20 = readPcs(R.id.et20);
        amount20 = showAmount(rate20, pcs20, R.id.amount20);
        weight20 = WeightRounder.roundWeight(pcs20, unitWeight20);
        TextView weight20View = rootView.findViewById(R.id.weight20);
        weight20View.setText(String.format(Locale.getDefault(), "%.3f", weight20));

        pcs25 = readPcs(R.id.et25);
        amount25 = showAmount(rate25, pcs25, R.id.amount25);
        weight25 = WeightRounder.roundWeight(pcs25, unitWeight25);
        TextView weight25View = rootView.findViewById(R.id.weight25);
        weight25View.setText(String.format(Locale.getDefault(), "%.3f", weight25));

        // The wire weight is typed directly rather than derived from a piece count.
        EditText wireWeightET = rootView.findViewById(R.id.etWireWeight);
        String wireWeightString = wireWeightET.getText().toString();
        // An empty field counts as 0. Anything else goes through CurrencyFormatter.parseTyped, so
        // typed input follows the same locale rules as the displayed figures.
        double wireWeightStringToDouble = wireWeightString.equals("") ? 0.0 : CurrencyFormatter.parseTyped(wireWeightString);
        // Passing 1 as the count runs the typed weight through the same WeightRounder rounding
        // that the bar weights get.
        wireWeight = WeightRounder.roundWeight(1, wireWeightStringToDouble);
        TextView wireWeightTV = rootView.findViewById(R.id.tvWireWeight);
        wireWeightTV.setText(String.format(Locale.getDefault(), "%.3f", wireWeight));

        double totalWireCost = wireRate * wireWeight;
        wireCost = Math.round(totalWireCost * 100.0d) / 100.0d;

        // The total sums the rounded weights of all seven sizes plus the wire weight. The returned
        // string is kept for the Bill screen.
        totalWeightRebar = showTotalWeight(weight6, weight8, weight10, weight12, weight16, weight20, weight25, wireWeight);

        /*
        * store the value returned from the method updateTotal() in subtotal, so that
        * the discount dialog can recalculate with it
         */
        subtotal = updateTotal(amount6, amount8, amount10, amount12, amount16,
                amount20, amount25);

        // discountRate is not read from any field here. It holds the percentage last loaded in
        // onCreateView or saved in the discount dialog.
        discountAmount = computeDiscount(discountRate, subtotal);   //calculate the discount amount and assign it the variable discountAmount

        netAmount = computeNet(subtotal, discountAmount);    //calculate the net total and assign it the variable netAmount

        TextView wirePrice = rootView.findViewById(R.id.etWirePrice);  //find the wire price view by id
        String rate = wirePrice.getText().toString();   //get the string from the view and assign it the variable rate

        wireRate = rate.equals("") ? 0.0 : CurrencyFormatter.parseTyped(rate);     //if the rate is empty, then assign it the value 0 otherwise assign the double representation of the string
        // The wire cost is recomputed with the rate just read and rounded to two decimals.
        // Example: 72.5 × 1.333 = 96.6425, × 100 = 9664.25, which rounds to 9664, giving 96.64.
        double wireCostDouble = wireRate * wireWeight;
        wireCost = Math.round(wireCostDouble * 100.0d) / 100.0d;
        TextView tvWireCost = rootView.findViewById(R.id.tvWireCost);
        String wireCostString = CurrencyFormatter.format(wireCost, getContext());
        tvWireCost.setText(wireCostString);

        // Adds the wire cost as rounded and shown above.
        grandTotal = netAmount + wireCost;
        // grandTotal is the unrounded net plus the rounded wire cost. Example: 1172.83 + 96.64 =
        // 1269.47.
        TextView tvGrandTotal = rootView.findViewById(R.id.tvGrandTotal);
        String grandTotalString = CurrencyFormatter.format(grandTotal, getContext());
        tvGrandTotal.setText(grandTotalString);

        //build the complete calculations as a single text for sharing
        shareText = buildSummary(pcs6, pcs8, pcs10, pcs12, pcs16, pcs20, pcs25, rate6, rate8, rate10, rate12, rate16,
                rate20, rate25, amount6, amount8, amount10, amount12, amount16, amount20, amount25, subtotal,
                discountRate, discountAmount, netAmount, wireCost);
    }

    /**
     * Dialog that asks for a discount percentage, saves it to the "discount_1" preferences under
     * "discount_rate_1", and then updates the discount, net and grand total views using the totals
     * kept from the last Calculate.
     */
    public void showDiscountDialog() {
        AlertDialog.Builder discountDialog = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because AlertDialog.setView attaches the view itself.
        View discountDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.discount_dialog_1, null);

        EditText etDiscountRate = discountDialogView.findViewById(R.id.etDiscount);
        // This key listener limits what can be typed in the field to digits, '.' and ','.
        etDiscountRate.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        discountDialog.setView(discountDialogView);
        discountDialog.setCancelable(true);
        discountDialog.setPositiveButton(getResources().getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String discountRateOne = etDiscountRate.getText().toString().trim();
                        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
                        // With setParseBigDecimal, DecimalFormat.parse returns a BigDecimal. The
                        // cast below needs that, and the typed decimal digits stay exact until
                        // setScale rounds them.
                        if (numberFormat instanceof DecimalFormat) {
                            ((DecimalFormat) numberFormat).setParseBigDecimal(true);
                        }
                        // An entry that holds no number, such as an empty field or a lone
                        // separator, is saved as an empty string, which loadDiscount maps to 0.
                        try {
                            // Only digits, '.' and ',' survive the filter, and the device locale
                            // decides which is the decimal mark. For example "1.234,5" in a
                            // comma-decimal locale and "1,234.5" in a dot-decimal locale both give
                            // 1234.5. HALF_UP to two places turns 12.345 into 12.35. The result is
                            // stored as a Java double string with '.', so Double.parseDouble can
                            // read it back in any locale. A lone separator that cannot group
                            // thousands is the decimal mark (CurrencyFormatter.decimalMark).
                            discountRateOne = ((BigDecimal) numberFormat.parse(CurrencyFormatter.decimalMark(discountRateOne.replaceAll("[^\\d.,]", ""), numberFormat)))
                                    .setScale(2, RoundingMode.HALF_UP)
                                    .doubleValue() + "";
                        } catch (ParseException ex) {
                            discountRateOne = "";
                        }

                        SharedPreferences discountOne = getActivity().getSharedPreferences("discount_1", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = discountOne.edit();
                        editor.putString("discount_rate_1", discountRateOne);
                        // apply() writes to disk in the background, but it updates the in-memory
                        // preferences at once, so loadDiscount below already reads the new value.
                        editor.apply();

                        TextView textViewDiscount1 = rootView.findViewById(R.id.RateViewDiscount1);
                        // Re-reads the value just saved so the field and the label show the
                        // normalised percentage. The discount, net amount and grand total are then
                        // recomputed from the subtotal and wire cost of the last Calculate.
                        discountRate = loadDiscount(textViewDiscount1, "discount_rate_1");
                        discountAmount = computeDiscount(discountRate, subtotal);
                        netAmount = computeNet(subtotal, discountAmount);
                        grandTotal = netAmount + wireCost;
                        TextView tvGrandTotal = rootView.findViewById(R.id.tvGrandTotal);
                        // Only the discount, net and grand total views change here. The amounts,
                        // weights and subtotal views keep their last Calculate values.
                        tvGrandTotal.setText(CurrencyFormatter.format(grandTotal, getContext()));

                        // The share text is rebuilt so that a later Share sends the new discount
                        // and grand total and not the ones from the last Calculate.
                        shareText = buildSummary(pcs6, pcs8, pcs10, pcs12, pcs16, pcs20, pcs25, rate6, rate8, rate10,
                                rate12, rate16, rate20, rate25, amount6, amount8, amount10, amount12, amount16,
                                amount20, amount25, subtotal, discountRate, discountAmount, netAmount, wireCost);
                    }
                });
        discountDialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the dialog without saving; the stored discount and the
                        // shown figures stay as they were.
                        dialog.cancel();
                    }
                });
        AlertDialog discountAlertDialog1 = discountDialog.create();
        discountAlertDialog1.show();
    }

    /**
     * Dialog with one rate field per bar size. Save stores each field in its own preferences file
     * and key, then reloads all the rates into the static fields and the rate labels.
     */
    public void showRateDialog() {
        AlertDialog.Builder rateDialog = new AlertDialog.Builder(getActivity());
        View rateDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.price_dialog_1, null);

        EditText pre6_1 = rateDialogView.findViewById(R.id.etRate6);
        EditText pre8_1 = rateDialogView.findViewById(R.id.etRate8);
        EditText pre10_1 = rateDialogView.findViewById(R.id.etRate10);
        EditText pre12_1 = rateDialogView.findViewById(R.id.etRate12);
        EditText pre16_1 = rateDialogView.findViewById(R.id.etRate16);
        EditText pre20_1 = rateDialogView.findViewById(R.id.etRate20);
        EditText pre25_1 = rateDialogView.findViewById(R.id.etRate25);

        // Each rate field accepts only digits, '.' and ',', the same set the discount field
        // accepts.
        pre6_1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        pre8_1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        pre10_1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        pre12_1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        pre16_1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        pre20_1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        pre25_1.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));

        rateDialog.setView(rateDialogView);
        rateDialog.setCancelable(true);
        rateDialog.setPositiveButton(getResources().getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The file and key pairs passed here must match the ones loadRates reads,
                        // or a saved rate would never come back. A field left empty is stored as
                        // "", which loads as 0.
                        saveRate(pre6_1, "pre6_1", "newRate6_1");
                        saveRate(pre8_1, "pre8_1", "newRate8_1");
                        saveRate(pre10_1, "pre10_1", "newRate10_1");
                        saveRate(pre12_1, "pre12_1", "newRate12_1");
                        saveRate(pre16_1, "pre16_1", "newRate16_1");
                        saveRate(pre20_1, "pre20_1", "newRate20_1");
                        saveRate(pre25_1, "pre25_1", "newRate25_1");

                        Toast.makeText(getActivity(), getResources().getString(R.string.prices_saved),
                                Toast.LENGTH_SHORT).show();

                        // Reloading updates rate6…rate25 and their labels only. The amounts on
                        // screen keep the old rates until Calculate is pressed again.
                        loadRates();
                    }
                });
        rateDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog rateAlertDialog1 = rateDialog.create();
        rateAlertDialog1.show();
    }

    /**
     * Reads a stored percentage from the "discount_1" preferences, where a missing key falls back
     * to "0" and an empty string means 0. It shows the percentage in the given label and returns
     * it.
     */
    public double loadDiscount(TextView rateViewTextView, String key) {
        SharedPreferences discount = getActivity().getSharedPreferences("discount_1", Context.MODE_PRIVATE);
        String discountTotalValue = discount.getString(key, "0");
        double discountRateDouble;
        if (discountTotalValue.equals("")) {
            discountRateDouble = 0.0d;
        } else {
            discountRateDouble = Double.parseDouble(discountTotalValue);
        }
        // The label shows the percentage through CurrencyFormatter followed by the empty_string
        // resource, so it uses the same number style as the amounts.
        rateViewTextView.setText(CurrencyFormatter.format(discountRateDouble, getContext()) + getResources().getString(R.string.empty_string));
        return discountRateDouble;
    }

    /**
     * Works out the discount as a percentage of the subtotal, rounded to two decimals, and shows
     * it. Example: 5% of 1234.56 is 0.05 × 1234.56 = 61.728; × 100 = 6172.8, which rounds to 6173,
     * giving 61.73.
     */
    public double computeDiscount(double discount, double subtotal) {

        double computedDiscount = Math.round(discount / 100.0 * subtotal * 100.0) / 100.0;
        String formattedString = CurrencyFormatter.format(computedDiscount, getContext());
        TextView discountTotalTextView = rootView.findViewById(R.id.tvDiscount);    //find the discount total textview by id
        discountTotalTextView.setText(formattedString);   //set the final output of the discount textview
        return computedDiscount;
    }

    /**
     * Builds the plain-text table used for sharing: a header, one row per size, then the subtotal,
     * discount, net and wire rows and the grand total. The row values use Java's default
     * double-to-string, such as 1500.0, so they do not depend on the locale. Only the discount
     * percentage follows the device locale.
     */
    public String buildSummary(int pcs6, int pcs8, int pcs10, int pcs12, int pcs16, int pcs20, int pcs25,
                               double rate6, double rate8, double rate10, double rate12, double rate16,
                               double rate20, double rate25, double amount6, double amount8, double amount10,
                               double amount12, double amount16, double amount20, double amount25,
                               double subtotal, double discountRate, double discountAmount, double netAmount,
                               double wireCost) {
        // wire weight, wire rate and grand total are taken from the current fields
        String pcs6String, unit6String, pcs8String, unit8String, pcs10String, unit10String, pcs12String, unit12String, pcs16String,
                unit16String, pcs20String, unit20String, pcs25String, unit25String;

        // One row's pieces, rate and amount joined with spaces. Example: 3, 450.5 and 1351.5 give
        // "3   450.5    1351.5".
        pcs6String = pcs6 + "   " + rate6 + "    " + amount6;
        // Size labels come from string resources, so the shared text follows the app's language.
        unit6String = getResources().getString(R.string.six);
        pcs8String = pcs8 + "    " + rate8 + "    " + amount8;
        unit8String = getResources().getString(R.string.eight);
        pcs10String = pcs10 + "    " + rate10 + "    " + amount10;
        unit10String = getResources().getString(R.string.ten);
        pcs12String = pcs12 + "    " + rate12 + "    " + amount12;
        unit12String = getResources().getString(R.string.twelve);
        pcs16String = pcs16 + "    " + rate16 + "    " + amount16;
        unit16String = getResources().getString(R.string.sixteen);
        pcs20String = pcs20 + "    " + rate20 + "    " + amount20;
        unit20String = getResources().getString(R.string.twenty);
        pcs25String = pcs25 + "    " + rate25 + "    " + amount25;
        unit25String = getResources().getString(R.string.twenty5);

        // String.format("%6s") pads only values shorter than six characters on the left. Longer
        // rows, such as the joined row strings, are added unchanged.
        return
                getResources().getString(R.string.item) + "  " + String.format("%6s", getResources().getString(R.string.pcs)) + "  " +
                        getResources().getString(R.string.rate) + "  " + getResources().getString(R.string.AmountString) +
                        "\n" +
                        unit6String + "    " + String.format("%6s", pcs6String) + "\n" +
                        unit8String + "    " + String.format("%6s", pcs8String) + "\n" +
                        unit10String + "   " + String.format("%6s", pcs10String) + "\n" +
                        unit12String + "   " + String.format("%6s", pcs12String) + "\n" +
                        unit16String + "   " + String.format("%6s", pcs16String) + "\n" +
                        unit20String + "   " + String.format("%6s", pcs20String) + "\n" +
                        unit25String + "   " + String.format("%6s", pcs25String) + "\n" +

                        "                     " + String.format("%6s", getResources().getString(R.string.subTotal)) + "    " +
                        subtotal + "\n" +
                        "      " + String.format("%8s", getResources().getString(R.string.discount)) + " " +
                        String.format(Locale.getDefault(), "%4.1f", discountRate) + "%  " +
                        discountAmount + "\n" +
                        "                    " +
                        String.format("%6s", getResources().getString(R.string.subTotal)) + "  " + netAmount + "\n" +
                        getResources().getString(R.string.wireTotal) + "    " + String.format("%6s", wireWeight + "  " + wireRate + "  " + wireCost) + "\n" +
                        "                 " + String.format("%6s", getResources().getString(R.string.subTotal)) + "  " + grandTotal;
    }

    /**
     * Returns the typed piece count for the given field, with an empty field counting as 0. The
     * text goes straight to Integer.parseInt.
     */
    public int readPcs(int editTextId) {
        String pieces = ((EditText) rootView.findViewById(editTextId)).getText().toString();
        return pieces.equals("") ? 0 : Integer.parseInt(pieces);     //if the string is blank then return 0 otherwise the integer representation of the string
    }

    /**
     * Reads one stored rate string from its own preferences file, where a missing key falls back
     * to "0" and an empty string means 0, then shows it formatted and returns the double. Values
     * saved by saveRate use '.' as the decimal mark, which Double.parseDouble expects.
     */
    public double loadRate(String preference, String key, TextView textView) {     //Load the rate
        SharedPreferences ratePreferences = getActivity().getSharedPreferences(preference, Context.MODE_PRIVATE); //get the reference to the preference
        String storedRate = ratePreferences.getString(key, "0");    //get the string from the SharedPreferences and assign it the variable storedRate
        double rateDouble = storedRate.equals("") ? 0.0 : Double.parseDouble(storedRate);     //if the rate is empty, then assign it the value 0 otherwise assign the double representation of the string
        textView.setText(CurrencyFormatter.format(rateDouble, getContext()));     //show the formatted rate in the TextView
        return rateDouble;
    }

    /**
     * Amount for one size as rate × pieces. It is not rounded here, so 450.5 × 3 gives 1351.5 and
     * any fraction is carried into the subtotal.
     */
    public double showAmount(double rate, int piecesInt, int amountTextViewId) {    //set the value of the amount textview
        double amount = rate * piecesInt;  //multiply the rate with the pieces
        String formattedString = CurrencyFormatter.format(amount, getContext());
        TextView amountTextView = rootView.findViewById(amountTextViewId);     //get the reference to the amount TextView
        amountTextView.setText(formattedString);  //Set the final output of the amount TextView
        return amount;
    }

    /**
     * Net amount as subtotal minus discount, shown formatted and returned. Example: 1234.56 −
     * 61.73 = 1172.83.
     */
    public double computeNet(double subtotal, double discount) {
        double computableNetAmount;
        computableNetAmount = subtotal - discount; //subtract the discount value from subtotal
        String formattedNetAmount = CurrencyFormatter.format(computableNetAmount, getContext());    //displays the complete amount in currency format
        TextView netAmountTextView = rootView.findViewById(R.id.netAmount);  //find the net amount textview by id
        netAmountTextView.setText(formattedNetAmount);    //set the final output of the net amount textview
        return computableNetAmount;
    }

    /**
     * Asks for a brand name of up to ten characters and saves it to the "brandOne" preferences
     * under the key "brandOne". An empty entry shows a message and keeps the dialog open.
     */
    public void showBrandDialog() {
        final EditText brandEditText = new EditText(getActivity());
        // LengthFilter stops the text at 10 characters as it is typed.
        brandEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        AlertDialog.Builder alertDialogue1 = new AlertDialog.Builder(getActivity());
        alertDialogue1.setTitle(getResources().getString(R.string.brand_name));
        alertDialogue1.setView(brandEditText);
        alertDialogue1.setCancelable(true);
        // This placeholder gives the dialog a positive button. Its real handler is set below after
        // show(), because a listener set through the builder would always dismiss the dialog, even
        // for an empty name.
        alertDialogue1.setPositiveButton(getResources().getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialogue1.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog brandDialog = alertDialogue1.create();
        brandDialog.show();

        // getButton returns the button only after show() has built the dialog, so this step must
        // come after the show call above.
        Button rebarSave = brandDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        rebarSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a name made only of spaces counts as empty and is rejected.
                brandName = brandEditText.getEditableText().toString().trim();

                if (TextUtils.isEmpty(brandName)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.brand_not_empty),
                            Toast.LENGTH_SHORT).show();
                } else {
                    prefsEditor = getActivity().getSharedPreferences("brandOne", Context.MODE_PRIVATE).edit();
                    prefsEditor.putString("brandOne", brandName);
                    prefsEditor.apply();

                    // The dialog is dismissed by hand only on a valid save, since this listener
                    // replaced the one that closes it automatically.
                    brandDialog.dismiss();

                    AlertDialog.Builder alertDialogue_2 = new AlertDialog.Builder(getActivity());
                    alertDialogue_2.setMessage(getResources().getString(R.string.brand_set));
                    alertDialogue_2.setNeutralButton(getResources().getString(R.string.ok), null);
                    alertDialogue_2.create().show();
                }
            }
        });
    }

    /**
     * Parses a typed rate under the device locale's decimal mark, rounds it HALF_UP to two
     * decimals and stores Java's double string. Example: "12.345" in a dot-decimal locale is
     * stored as "12.35". Very large values can be stored in exponent form, such as "1.0E7", which
     * Double.parseDouble still reads.
     */
    public void saveRate(EditText editText, String preference, String key) {
        String rate = editText.getText().toString().trim();
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        if (numberFormat instanceof DecimalFormat) {
            ((DecimalFormat) numberFormat).setParseBigDecimal(true);
        }
        // An entry that holds no number, such as an empty field or a lone separator, is saved as
        // an empty string, which later loads as a rate of 0.
        try {
            rate = ((BigDecimal) numberFormat.parse(CurrencyFormatter.decimalMark(rate.replaceAll("[^\\d.,]", ""), numberFormat)))
                    .setScale(2, RoundingMode.HALF_UP)
                    .doubleValue() + "";
        } catch (ParseException ex) {
            // ParseException comes when no number can be read from the start of the cleaned text.
            rate = "";
        }

        SharedPreferences ratePreferences = getActivity().getSharedPreferences(preference, Context.MODE_PRIVATE);
        SharedPreferences.Editor rateEditor = ratePreferences.edit();
        rateEditor.putString(key, rate);
        rateEditor.apply();
    }

    /**
     * Loads all seven stored rates into the static rate fields and shows each in its label on the
     * main screen. It runs from onCreateView and after a rate save.
     */
    public void loadRates() {
        TextView price6 = rootView.findViewById(R.id.RateView6);
        rate6 = loadRate("pre6_1", "newRate6_1", price6);

        TextView price8 = rootView.findViewById(R.id.RateView8);
        rate8 = loadRate("pre8_1", "newRate8_1", price8);

        TextView price10 = rootView.findViewById(R.id.RateView10);
        rate10 = loadRate("pre10_1", "newRate10_1", price10);

        TextView price12 = rootView.findViewById(R.id.RateView12);
        rate12 = loadRate("pre12_1", "newRate12_1", price12);

        TextView price16 = rootView.findViewById(R.id.RateView16);
        rate16 = loadRate("pre16_1", "newRate16_1", price16);

        TextView price20 = rootView.findViewById(R.id.RateView20);
        rate20 = loadRate("pre20_1", "newRate20_1", price20);

        TextView price25 = rootView.findViewById(R.id.RateView25);
        rate25 = loadRate("pre25_1", "newRate25_1", price25);
    }

    /**
     * Shows a list built from the rebar_menu_options array. Index 0 shares the summary text and
     * index 1 opens the brand dialog. Any other index only closes the list.
     */
    public void showMenuDialog() {
        AlertDialog.Builder menuOptions = new AlertDialog.Builder(getActivity());
        menuOptions.setItems(R.array.rebar_menu_options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                if (which == 0) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // shareText is set only by recalculate and the discount dialog's save, so
                    // sharing before either has run sends no text.
                    intent.putExtra(Intent.EXTRA_TEXT, RebarCalcFragment.shareText);
                    intent.setType("text/plain");
                    // The chooser lets the user pick which app receives the plain-text summary.
                    Intent shareIntent = Intent.createChooser(intent, getResources()
                            .getString(R.string.title_share));
                    startActivity(shareIntent);
                } else if (which == 1) {
                    showBrandDialog();
                }
                dialog.dismiss();
            }
        });
        AlertDialog showMenuDialog = menuOptions.create();
        showMenuDialog.show();
    }

    /**
     * Adds the rounded weights of the seven sizes and the wire weight, then shows and returns the
     * sum with three decimals in the device locale. Example: 12.345 + 0.5 = 12.845, which shows as
     * "12.845", or "12,845" where ',' is the decimal mark.
     */
    public String showTotalWeight(double w6, double w8, double w10, double w12, double w16,
                         double w20, double w25, double wW) {
        String formattedTotalWeight;
        formattedTotalWeight = String.format(Locale.getDefault(), "%.3f", w6 + w8 + w10 + w12 + w16 + w20 + w25 + wW);
        TextView tvTotalWeightRebar = rootView.findViewById(R.id.tvTotalWeight);
        tvTotalWeightRebar.setText(formattedTotalWeight);
        return formattedTotalWeight;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_rebar_calc, container, false);
        // A new view shows no totals, so the totals the discount dialog works from are cleared. A
        // discount saved before the next Calculate is applied to 0 and shows 0 until recalculate
        // runs again.
        subtotal = 0.0d;
        netAmount = 0.0d;

        // Rates are loaded before any Calculate press, so amounts use the stored prices right
        // away.
        loadRates();

        SharedPreferences myPreferences = getActivity().getSharedPreferences("brandOne", Context.MODE_PRIVATE);
        brandName = myPreferences.getString("brandOne", "Brand One");

        TextView discountMenu1 = rootView.findViewById(R.id.RateViewDiscount1);
        // The saved discount goes into discountRate, so the first Calculate applies it, and the
        // discount label is filled from it.
        discountRate = loadDiscount(discountMenu1, "discount_rate_1");

        BottomNavigationView rebarBottomNavigationView = rootView.findViewById(R.id.bottom_navigation);
        rebarBottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_prices:
                        showRateDialog();
                        break;
                    case R.id.item_discounts:
                        showDiscountDialog();
                        break;
                    case R.id.item_converts:
                        Intent intent = new Intent(getActivity(), Convert.class);
                        // Started through resultLauncher so that the piece counts Convert returns
                        // reach the callback above.
                        resultLauncher.launch(intent);
                        break;
                    case R.id.item_pdf:
                        // The Bill screen receives the values held in the static fields, which
                        // were last set by recalculate, loadRates or the discount dialog. Changes
                        // typed since the last Calculate are not included.
                        Intent pdfIntent = new Intent(getActivity(), Bill.class);
                        Bundle billInfo = new Bundle();
                        // These bundle keys are what the Bill activity receives. Renaming one here
                        // changes which value arrives under that name.
                        billInfo.putInt("6pcs", RebarCalcFragment.pcs6);
                        billInfo.putDouble("6rate", RebarCalcFragment.rate6);
                        billInfo.putDouble("6totalWeight", RebarCalcFragment.weight6);
                        billInfo.putInt("8pcs", RebarCalcFragment.pcs8);
                        billInfo.putDouble("8rate", RebarCalcFragment.rate8);
                        billInfo.putDouble("8totalWeight", RebarCalcFragment.weight8);
                        billInfo.putInt("10pcs", RebarCalcFragment.pcs10);
                        billInfo.putDouble("10rate", RebarCalcFragment.rate10);
                        billInfo.putDouble("10totalWeight", RebarCalcFragment.weight10);
                        billInfo.putInt("12pcs", RebarCalcFragment.pcs12);
                        billInfo.putDouble("12rate", RebarCalcFragment.rate12);
                        billInfo.putDouble("12totalWeight", RebarCalcFragment.weight12);
                        billInfo.putInt("16pcs", RebarCalcFragment.pcs16);
                        billInfo.putDouble("16rate", RebarCalcFragment.rate16);
                        billInfo.putDouble("16totalWeight", RebarCalcFragment.weight16);
                        billInfo.putInt("20pcs", RebarCalcFragment.pcs20);
                        billInfo.putDouble("20rate", RebarCalcFragment.rate20);
                        billInfo.putDouble("20totalWeight", RebarCalcFragment.weight20);
                        billInfo.putInt("25pcs", RebarCalcFragment.pcs25);
                        billInfo.putDouble("25rate", RebarCalcFragment.rate25);
                        billInfo.putDouble("25totalWeight", RebarCalcFragment.weight25);
                        billInfo.putDouble("wireRate", RebarCalcFragment.wireRate);
                        billInfo.putDouble("wireWeight", RebarCalcFragment.wireWeight);
                        billInfo.putDouble("discountRate", RebarCalcFragment.discountRate);
                        billInfo.putString("totalWeight", RebarCalcFragment.totalWeightRebar);
                        pdfIntent.putExtras(billInfo);
                        startActivity(pdfIntent);
                        break;
                    case R.id.item_brand:
                        showBrandDialog();
                        break;
                    case R.id.item_menu:
                        showMenuDialog();
                }
                // Returning true marks the item as handled, which lets the bottom bar show it as
                // selected.
                return true;
            }
        });

        Button calculateButton = rootView.findViewById(R.id.btnCalculate);
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every amount, weight and total on the screen, and the share text, is recomputed
                // only here.
                recalculate();
            }
        });
        return rootView;
    }
}
