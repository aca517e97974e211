/*
 * Shows a priced bill for seven bar sizes plus binding wire, from piece counts, per-bar rates,
 * total weights, a discount rate and a total-weight label passed in the starting intent. onCreate
 * copies those extras into fields and calls refreshBill. refreshBill reads the SGST and CGST rates
 * from their own preference files, then for each size shows pieces and weight, derives a pre-tax
 * price per unit of weight, and shows the gross amount, discount and net. The wire line takes no
 * discount, and both taxes are charged on the nets plus the wire. The options menu opens dialogs
 * that save a new rate and call refreshBill again.
 */
package ankit.rebarcostcalculator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import app.rebar.CurrencyFormatter;
import app.rebar.UnitWeights;

/**
 * Keeps the bill inputs in fields so refreshBill can run again after a tax rate changes, without
 * reading the intent a second time.
 */
public class Bill extends AppCompatActivity {
    /**
     * Piece counts per bar size; they are only displayed and never enter any amount.
     */
    private int pcs6, pcs8, pcs10, pcs12, pcs16, pcs20, pcs25;
    /**
     * Price of one bar of each size with tax included; computeRatioShare turns it into a pre-tax
     * price per unit of weight.
     */
    private double rate6, rate8, rate10, rate12, rate16, rate20, rate25;
    /**
     * Total weight per size as passed in; each line's amount is this weight times the per-weight
     * price.
     */
    private double totalWeight6, totalWeight8, totalWeight10, totalWeight12, totalWeight16, totalWeight20, totalWeight25;
    /**
     * wireRate is already a price per unit of weight, discountRate is a percent taken from each
     * bar line, and the two tax rates are percents that refreshBill loads before any price is
     * derived.
     */
    private double wireRate, wireWeight, discountRate, sgstRate, cgstRate;
    /**
     * Displayed as received; it is not summed from the per-size weights.
     */
    private String totalWeightText;
    /**
     * Null when the starting intent carried no extras, in which case every numeric field stays 0
     * and totalWeightText stays null.
     */
    Bundle intentExtras;

    /**
     * Weight of one bar of each size, used to turn a per-bar rate into a per-weight price.
     */
    private double unitWeight6 = UnitWeights.weight6();
    private double unitWeight8 = UnitWeights.weight8();
    private double unitWeight10 = UnitWeights.weight10();
    private double unitWeight12 = UnitWeights.weight12();
    private double unitWeight16 = UnitWeights.weight16();
    private double unitWeight20 = UnitWeights.weight20();
    private double unitWeight25 = UnitWeights.weight25();

    /**
     * Takes discountRate percent of totalAmount and rounds it to cents. Example: 10% of 1234.56 is
     * 123.456; times 100 that is 12345.6, Math.round gives 12346, so 123.46 is shown and returned.
     */
    @SuppressLint("SetTextI18n")
    public double computeDiscount(double discountRate, double totalAmount, @IdRes int discountTextView) {
        double discount = discountRate / 100 * totalAmount;
        // Math.round rounds halves toward positive infinity, so a negative value such as -0.125
        // becomes -0.12.
        discount = Math.round(discount * 100);
        discount = discount / 100;
        ((TextView) findViewById(discountTextView)).setText(CurrencyFormatter.format(discount, this));
        return discount;
    }

    /**
     * Writes the count through the title_pieces format and the weight with three decimals in the
     * device locale; nothing is computed or returned.
     */
    @SuppressLint("SetTextI18n")
    public void showPiecesAndWeight(@IdRes int pcsTextView, @IdRes int totalWeightTextView, double totalWeightValue, int pcsValue) {
        ((TextView) findViewById(pcsTextView)).setText(String.format(getResources().getString(R.string.title_pieces),
                pcsValue));
        ((TextView) findViewById(totalWeightTextView)).setText(String.format(Locale.getDefault(), "%.3f", totalWeightValue));
    }

    /**
     * Divides the per-bar rate by the bar's unit weight, then removes the combined tax: dividing
     * by (sgst + cgst + 100) and multiplying by 100 is the same as dividing by 1 + tax/100.
     * Example: rate 118, unit weight 1, SGST 9 and CGST 9 give 118 / 118 * 100 = 100. The tax
     * fields must already be loaded.
     */
    @SuppressLint("SetTextI18n")
    public double computeRatioShare(double barRate, double unitWeight, @IdRes int priceElementTextView) {
        double sharePrice = barRate/unitWeight/(sgstRate + cgstRate + 100)*100;
        ((TextView) findViewById(priceElementTextView)).setText(CurrencyFormatter.format(sharePrice, this));
        // BigDecimal.valueOf goes through Double.toString, so 2.675 rounds to 2.68 here.
        BigDecimal sharePriceBD = BigDecimal.valueOf(sharePrice).setScale(2, RoundingMode.HALF_UP);
        sharePrice = sharePriceBD.doubleValue();
        return sharePrice;
    }

    @SuppressLint("SetTextI18n")
    public double computeAmount(double totalWeightValue, double ratioShare, @IdRes int amountTextView) {
        double amount = totalWeightValue * ratioShare;
        amount = Math.round(amount * 100);
        amount = amount / 100;
        ((TextView) findViewById(amountTextView)).setText(CurrencyFormatter.format(amount, this));
        return amount;
    }

    @SuppressLint("SetTextI18n")
    public double subtractAndShow(double amount, double discount, @IdRes int subtractTheAmountTextView) {
        double diff = amount - discount;
        ((TextView) findViewById(subtractTheAmountTextView)).setText(CurrencyFormatter.format(diff, this));
        return diff;
    }

    /**
     * Recomputes and redraws every figure from the fields, so it can run any number of times;
     * onCreate calls it once and each tax dialog calls it after saving.
     */
    @SuppressLint("SetTextI18n")
    public void refreshBill(){
        // The rates are loaded first because computeRatioShare reads sgstRate and cgstRate for
        // every line below.
        TextView sgstTextView = findViewById(R.id.sgstRate);
        sgstRate = loadSgstRate(sgstTextView, "SGST_rate");
        TextView cgstTextView = findViewById(R.id.cgstRate);
        cgstRate = loadCgstRate(cgstTextView, "CGST_rate");

        double amount6, amount8, amount10, amount12, amount16, amount20, amount25, wireAmount, diff6, diff8,
                diff10, diff12, diff16, diff20, diff25, discount6, discount8, discount10, discount12, discount16, discount20, discount25,
                totalDisc, subtotal, totalTax, sgst, cgst;

        // Each size follows the same steps: derived price, gross amount, discount on the gross,
        // net. The nets feed the subtotal and the gross amounts feed the grand total.
        showPiecesAndWeight(R.id.Pcs_6, R.id.total_weight_Item1, totalWeight6, pcs6);

        double share6 = computeRatioShare(rate6, unitWeight6, R.id.Item1price);

        amount6 = computeAmount(totalWeight6, share6, R.id.amount_title_Item1);

        discount6 = computeDiscount(discountRate, amount6, R.id.Item1discAmount);

        diff6 = subtractAndShow(amount6, discount6, R.id.amountItem1);


        showPiecesAndWeight(R.id.Pcs_8, R.id.total_weight_Item2, totalWeight8, pcs8);

        double share8 = computeRatioShare(rate8, unitWeight8, R.id.Item2price);

        amount8 = computeAmount(totalWeight8, share8, R.id.amount_title_Item2);

        discount8 = computeDiscount(discountRate, amount8, R.id.Item2discAmount);

        diff8 = subtractAndShow(amount8, discount8, R.id.amountItem2);


        showPiecesAndWeight(R.id.Pcs_10, R.id.total_weight_Item3, totalWeight10, pcs10);

        double share10 = computeRatioShare(rate10, unitWeight10, R.id.Item3price);

        amount10 = computeAmount(totalWeight10, share10, R.id.amount_title_Item3);

        discount10 = computeDiscount(discountRate, amount10, R.id.Item3discAmount);

        diff10 = subtractAndShow(amount10, discount10, R.id.amountItem3);


        showPiecesAndWeight(R.id.Pcs_12, R.id.total_weight_Item4, totalWeight12, pcs12);

        double share12 = computeRatioShare(rate12, unitWeight12, R.id.Item4price);

        amount12 = computeAmount(totalWeight12, share12, R.id.amount_title_Item4);

        discount12 = computeDiscount(discountRate, amount12, R.id.Item4discAmount);

        diff12 = subtractAndShow(amount12, discount12, R.id.amountItem4);


        showPiecesAndWeight(R.id.Pcs_16, R.id.total_weight_Item5, totalWeight16, pcs16);

        double share16 = computeRatioShare(rate16, unitWeight16, R.id.Item5price);

        amount16 = computeAmount(totalWeight16, share16, R.id.amount_title_Item5);

        discount16 = computeDiscount(discountRate, amount16, R.id.Item5discAmount);

        diff16 = subtractAndShow(amount16, discount16, R.id.amountItem5);


        showPiecesAndWeight(R.id.Pcs_20, R.id.total_weight_Item6, totalWeight20, pcs20);

        double share20 = computeRatioShare(rate20, unitWeight20, R.id.Item6price);

        amount20 = computeAmount(totalWeight20, share20, R.id.amount_title_Item6);

        discount20 = computeDiscount(discountRate, amount20, R.id.Item6discAmount);

        diff20 = subtractAndShow(amount20, discount20, R.id.amountItem6);


        showPiecesAndWeight(R.id.Pcs_25, R.id.total_weight_Item7, totalWeight25, pcs25);

        double share25 = computeRatioShare(rate25, unitWeight25, R.id.Item7price);

        amount25 = computeAmount(totalWeight25, share25, R.id.amount_title_Item7);

        discount25 = computeDiscount(discountRate, amount25, R.id.Item7discAmount);

        diff25 = subtractAndShow(amount25, discount25, R.id.amountItem7);


        ((TextView) findViewById(R.id.Item8euroWeight)).setText(String.format(Locale.getDefault(), "%.3f", wireWeight));

        // wire is priced per unit of weight directly
        double wireShare = computeRatioShare(wireRate, 1, R.id.Item8euroPrice);

        // The wire's amount serves as both its gross and its net, and the same value is written to
        // euroItemTotalPrice.
        wireAmount = computeAmount(wireWeight, wireShare, R.id.amountItem8);

        ((TextView) findViewById(R.id.euroItemTotalPrice)).setText(CurrencyFormatter.format(wireAmount, this));


        // The grand total adds the gross bar amounts and the wire before discount or tax. Example:
        // bars summing to 1000 plus wire 50 show 1050 even with a 10% discount.
        showGrandTotal(amount6, amount8, amount10, amount12, amount16, amount20, amount25, wireAmount);



        ((TextView) findViewById(R.id.totalWeightText)).setText(totalWeightText);

        // Only the seven bar discounts are summed, since no discount is taken from the wire.
        totalDisc = discount6 + discount8 + discount10 + discount12 + discount16 + discount20 + discount25;
        ((TextView) findViewById(R.id.discTextView)).setText(CurrencyFormatter.format(totalDisc, this));


        // Discounted bar nets plus the undiscounted wire; both taxes are charged on this figure.
        subtotal = diff6 + diff8 + diff10 + diff12 + diff16 + diff20 + diff25 + wireAmount;
        ((TextView) findViewById(R.id.subTotalTextView)).setText(CurrencyFormatter.format(subtotal, this));

        // Each tax is taken from the same subtotal, not compounded: with subtotal 1000 and 9%
        // each, SGST and CGST are 90 each.
        sgst = computeTax(sgstRate, subtotal, R.id.sgstAmount);


        cgst = computeTax(cgstRate, subtotal, R.id.cgstAmount);


        // The payable total is the subtotal plus both taxes, 1180 in that example.
        showTotal(subtotal, sgst, cgst);


        totalTax = sgst + cgst;
        ((TextView) findViewById(R.id.taxTextView)).setText(CurrencyFormatter.format(totalTax, this));

    }
    /**
     * Takes rate percent of the subtotal, rounds it to cents like computeDiscount, shows it in the
     * given view and returns it.
     */
    @SuppressLint("SetTextI18n")
    public double computeTax(double rate, double subtotal, @IdRes int taxTextView) {
        double tax = rate/100*subtotal;
        tax = Math.round(tax * 100);
        tax = tax / 100;
        ((TextView) findViewById(taxTextView)).setText(CurrencyFormatter.format(tax, this));
        return tax;
    }
    /**
     * The first argument receives the subtotal from refreshBill.
     */
    @SuppressLint("SetTextI18n")
    public void showTotal(double diff, double sgst, double cgst) {
        double total = diff + sgst + cgst;
        ((TextView) findViewById(R.id.amountTextView)).setText(CurrencyFormatter.format(total, this));
    }
    /**
     * Sums the eight gross line amounts, shows the sum in viewTotalText and returns it.
     */
    @SuppressLint("SetTextI18n")
    public double showGrandTotal(double amount, double amount2, double amount3, double amount4, double amount5, double amount6, double amount7, double amount8) {

        double total = amount + amount2 + amount3 + amount4 + amount5 + amount6 + amount7 + amount8;

        ((TextView) findViewById(R.id.viewTotalText)).setText(CurrencyFormatter.format(total, this));
        return total;
    }
    /**
     * A missing key reads as "0". A stored empty string, which the CGST dialog saves when its
     * field is left blank, becomes 0, and so does any other text that holds no number, such as a
     * lone decimal point; ',' or '.' is the decimal mark. The label shows the rate through
     * CurrencyFormatter plus the percent suffix.
     */
    @SuppressLint("SetTextI18n")
    public double loadCgstRate(TextView textView, String key) {
        // CGST is kept in its own preferences file; refreshBill passes CGST_rate as the key, which
        // is the key the CGST dialog writes.
        SharedPreferences sharedPreferences = getSharedPreferences("CGST", Context.MODE_PRIVATE);
        String storedRate = sharedPreferences.getString(key, "0");
        double rate;
        if(storedRate.equals("")){
            rate = 0;
        }
        else {
            rate = CurrencyFormatter.parseTyped(storedRate);
        }
        textView.setText(CurrencyFormatter.format(rate, this) + getResources().getString(R.string.percentage));
        return rate;
    }

    /**
     * Works like loadCgstRate but reads the SGST preferences file, which the SGST dialog writes
     * under SGST_rate; a blank save becomes 0 here as well.
     */
    @SuppressLint("SetTextI18n")
    public double loadSgstRate(TextView textView, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("SGST", Context.MODE_PRIVATE);
        String storedRate = sharedPreferences.getString(key, "0");
        double rate;
        if(storedRate.equals("")){
            rate = 0;
        }
        else {
            rate = CurrencyFormatter.parseTyped(storedRate);
        }
        textView.setText(CurrencyFormatter.format(rate, this) + getResources().getString(R.string.percentage));
        return rate;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        // The stored country value picks the unit label and the first size title: "91" gets the
        // KGs and titleFor6 strings, and any other value, including the "0" read for an absent
        // key, gets the alternative strings.
        SharedPreferences mPreferences = getSharedPreferences("country", Context.MODE_PRIVATE);
        String text = mPreferences.getString("country", "0");

        if(text != null){
            if(text.equals("91")){
                ((TextView) findViewById(R.id.KG_ID)).setText(getResources().getString(R.string.KGs));
                ((TextView) findViewById(R.id.titleFor6)).setText(getResources().getString(R.string.titleFor6));
            }
            else{
                ((TextView) findViewById(R.id.KG_ID)).setText(getResources().getString(R.string.taxNameWhoCh1YouChange));
                ((TextView) findViewById(R.id.titleFor6)).setText(getResources().getString(R.string.taxNameWhoCh1YouChange2));
            }
        }
        else{
            ((TextView) findViewById(R.id.KG_ID)).setText(getResources().getString(R.string.taxNameWhoCh1YouChange));
            ((TextView) findViewById(R.id.titleFor6)).setText(getResources().getString(R.string.taxNameWhoCh1YouChange2));
        }



        // Bundle getters return 0 for a missing numeric key and null for a missing string, so a
        // size absent from the intent bills as zero.
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            pcs6 = intentExtras.getInt("6pcs");
            rate6 = intentExtras.getDouble("6rate");
            totalWeight6 = intentExtras.getDouble("6totalWeight");
            unitWeight6 = UnitWeights.weight6();

            pcs8 = intentExtras.getInt("8pcs");
            rate8 = intentExtras.getDouble("8rate");
            totalWeight8 = intentExtras.getDouble("8totalWeight");
            unitWeight8 = UnitWeights.weight8();

            pcs10 = intentExtras.getInt("10pcs");
            rate10 = intentExtras.getDouble("10rate");
            totalWeight10 = intentExtras.getDouble("10totalWeight");
            unitWeight10 = UnitWeights.weight10();

            pcs12 = intentExtras.getInt("12pcs");
            rate12 = intentExtras.getDouble("12rate");
            totalWeight12 = intentExtras.getDouble("12totalWeight");
            unitWeight12 = UnitWeights.weight12();

            pcs16 = intentExtras.getInt("16pcs");
            rate16 = intentExtras.getDouble("16rate");
            totalWeight16 = intentExtras.getDouble("16totalWeight");
            unitWeight16 = UnitWeights.weight16();

            pcs20 = intentExtras.getInt("20pcs");
            rate20 = intentExtras.getDouble("20rate");
            totalWeight20 = intentExtras.getDouble("20totalWeight");
            unitWeight20 = UnitWeights.weight20();

            pcs25 = intentExtras.getInt("25pcs");
            rate25 = intentExtras.getDouble("25rate");
            totalWeight25 = intentExtras.getDouble("25totalWeight");
            unitWeight25 = UnitWeights.weight25();

            // The wire has no piece count or unit weight; its rate is used directly per unit of
            // weight.
            wireRate = intentExtras.getDouble("wireRate");
            wireWeight = intentExtras.getDouble("wireWeight");

            discountRate = intentExtras.getDouble("discountRate");

            totalWeightText = intentExtras.getString("totalWeight");
        }

        // Runs only after every field has been filled, because refreshBill reads them all.
        refreshBill();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tools, menu);
        // Renames the two tax items when the stored country value is not "91"; with "91" the
        // titles from menu_tools remain.
        MenuItem cgst = menu.findItem(R.id.cgst);
        MenuItem sgst = menu.findItem(R.id.sgst);

        SharedPreferences mPreferences = getSharedPreferences("country", Context.MODE_PRIVATE);
        String text = mPreferences.getString("country", "0");

        if(text != null){
            if(!text.equals("91")){
                cgst.setTitle(getResources().getString(R.string.taxNameWhoCh1YouChange2));
                sgst.setTitle(getResources().getString(R.string.taxNameWhoCh1YouChange));
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // SGST dialog: whatever text is typed, even blank, is saved under SGST_rate, and
        // loadSgstRate turns blank or non-numeric text into 0.
        if (id == R.id.sgst) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(this).inflate(R.layout.tax_edit_alert, null);

            TextView textView = dialogView.findViewById(R.id.dialog_title_tax_prompt);

            SharedPreferences mPreferences = getSharedPreferences("country", Context.MODE_PRIVATE);
            String text = mPreferences.getString("country", "0");

            // The title is replaced only for "91"; otherwise the layout's own title text stays.
            if(text != null){
                if(text.equals("91")){
                    textView.setText(getResources().getString(R.string.changeSGSTTitle));
                }
            }

            builder.setView(dialogView);
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.show_bill_button_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // dialogView is read when the button is tapped, so the field holds whatever
                    // text was typed by then.
                    EditText editText = dialogView.findViewById(R.id.dialog_edit_tax_prompt);
                    SharedPreferences sharedPreferences = getSharedPreferences("SGST", Context.MODE_PRIVATE);
                    SharedPreferences.Editor spEditor = sharedPreferences.edit();
                    spEditor.putString("SGST_rate", editText.getText().toString());
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // refreshBill on the next line already sees the new rate.
                    spEditor.apply();
                    refreshBill();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancelText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                // Do nothing, but close the dialog
                dialog.cancel();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }

        // CGST dialog, built like the SGST one but inflating tax_edit_alert2, reading
        // dialog_edit_tax_prompt2 and writing CGST_rate into the CGST file.
        if (id == R.id.cgst) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(this).inflate(R.layout.tax_edit_alert2, null);

            TextView textView = dialogView.findViewById(R.id.dialog_title_tax_prompt);

            SharedPreferences mPreferences = getSharedPreferences("country", Context.MODE_PRIVATE);

            String text = mPreferences.getString("country", "0");

            if(text != null){
                if(text.equals("91")){
                    textView.setText(getResources().getString(R.string.changeCGSTTitle));
                }
            }
            builder.setView(dialogView);
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.show_bill_button_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditText editText = dialogView.findViewById(R.id.dialog_edit_tax_prompt2);
                    SharedPreferences sharedPreferences = getSharedPreferences("CGST", Context.MODE_PRIVATE);
                    SharedPreferences.Editor spEditor = sharedPreferences.edit();
                    spEditor.putString("CGST_rate", editText.getText().toString());
                    spEditor.apply();
                    refreshBill();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancelText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }

        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }

}
