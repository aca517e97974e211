/*
 * Prices one brand's rebar order from the piece counts typed per diameter (6 to 25 mm) and a wire
 * weight and wire rate, and shows each row cost, weight and total. Per-piece rates and a discount
 * percentage are typed into dialogs, parsed and stored as strings in SharedPreferences, then read
 * back by loadRate and loadDiscountRate. recalculate writes every count, rate, cost, weight and
 * total into static fields. Those fields feed the bill bundle and the share text, so both reflect
 * the screen only after Calculate has run. A converter activity started through convertLauncher
 * can fill the count fields.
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
 * The static fields act as the shared result of the last recalculate, not per-view state. They
 * outlive a view and keep their values when onCreateView runs again, apart from the two totals it
 * zeroes.
 */
public class BrandThreeFragment extends Fragment {
    /**
     * Read in onCreateView from the "brandThree" preferences file, key "brandThree", defaulting to
     * "Brand Three". It is overwritten by the rename dialog.
     */
    private String brandName;
    SharedPreferences.Editor prefsEditor;
    /**
     * Total weight text with three decimals in the default locale, as returned by
     * computeTotalWeight. It is passed to Bill under "totalWeight" and is null until recalculate
     * first runs.
     */
    public static String weightSummary;
    /**
     * Last text built by recalculate or by the discount dialog's OK handler. It is sent as
     * EXTRA_TEXT by the share option and is null before either has run.
     */
    private static String shareText;
    /**
     * Per-piece unit weights, fixed when the class loads. recalculate passes each one with its
     * row's count to WeightRounder.roundWeight.
     */
    public static final double unitWeight12 = UnitWeights.weight12();
    public static final double unitWeight10 = UnitWeights.weight10();
    public static final double unitWeight8 = UnitWeights.weight8();
    public static final double unitWeight6 = UnitWeights.weight6();
    public static final double unitWeight16 = UnitWeights.weight16();
    public static final double unitWeight20 = UnitWeights.weight20();
    public static final double unitWeight25 = UnitWeights.weight25();


    /**
     * Counts read by the last recalculate. Each row falls back to 0 when its field is empty.
     */
    public static int pieceCount12, pieceCount10, pieceCount6, pieceCount8, pieceCount16,
            pieceCount20, pieceCount25;

    /**
     * The seven bar rates come from loadAllRates. discountRate is a percentage from
     * loadDiscountRate. wireRate is parsed from its field in recalculate.
     */
    public static double rate12, rate10, rate8, rate6, rate16, rate20, rate25, discountRate,
            wireRate;

    /**
     * Bar costs are rate × count and are not rounded. wireCost is rounded to two decimals in
     * recalculate.
     */
    public static double cost12, cost10, cost8, cost6, cost16,
            cost20, cost25, wireCost;

    public static double weight12, weight10, weight6, weight8, weight16, weight20, weight25,
            wireWeight;
    /**
     * grandTotal is netTotal plus wireCost. buildShareText reads it from here rather than from a
     * parameter.
     */
    private static double subtotal, discountAmount, netTotal, grandTotal;

    /**
     * Holds either the full calculator layout or the no_internet layout, depending on the check in
     * onCreateView. Every findViewById in this class searches it.
     */
    View rootView;

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created. The callback runs when Convert returns.
     */
    ActivityResultLauncher<Intent> convertLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only an OK result copies values. Each "pcsN" extra goes into the matching
                    // count field. Counts are not recalculated here, so costs change only on the
                    // next Calculate.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Bundle bundle = result.getData().getExtras();
                        String number = bundle.getString("pcs6");
                        EditText eTnoOf6mm = rootView.findViewById(R.id.enter_no_of_6mm_rebars);
                        eTnoOf6mm.setText(number);
                        number = bundle.getString("pcs8");
                        EditText eTnoOf8mm = rootView.findViewById(R.id.enter_no_of_8mm_rebars);
                        eTnoOf8mm.setText(number);
                        number = bundle.getString("pcs10");
                        EditText eTnoOf10mm = rootView.findViewById(R.id.enter_no_of_10mm_rebars);
                        eTnoOf10mm.setText(number);
                        number = bundle.getString("pcs12");
                        EditText eTnoOf12mm = rootView.findViewById(R.id.enter_no_of_12mm_rebars);
                        eTnoOf12mm.setText(number);
                        number = bundle.getString("pcs16");
                        EditText eTnoOf16mm = rootView.findViewById(R.id.enter_no_of_16mm_rebars);
                        eTnoOf16mm.setText(number);
                        number = bundle.getString("pcs20");
                        EditText eTnoOf20mm = rootView.findViewById(R.id.enter_no_of_20mm_rebars);
                        eTnoOf20mm.setText(number);
                        number = bundle.getString("pcs25");
                        EditText eTnoOf25mm = rootView.findViewById(R.id.enter_no_of_25mm_rebars);
                        eTnoOf25mm.setText(number);
                        // replaceExtras with an empty Intent clears the extras of the host
                        // activity's own intent.
                        getActivity().getIntent().replaceExtras(new Intent());
                    }

                }
            });


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // A new view shows no totals: this zeroes only the static subtotal and netTotal. The other
        // static totals keep their values.
        subtotal = 0;
        netTotal = 0;
        // Inflate the layout for this fragment
        if (NetworkCheck.isAvailable(getActivity())) {
            // Only this branch wires up the rates, discount, menu and button. The no_internet
            // layout gets no listeners.
            rootView = inflater.inflate(R.layout.fragment_brand_three, container, false);
            setHasOptionsMenu(true);
            // Must run after rootView is inflated, because loadRate writes each loaded rate into a
            // TextView of this layout.
            loadAllRates();
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("brandThree", Context.MODE_PRIVATE);
            brandName = sharedPreferences.getString("brandThree", "Brand Three");
            TextView discountLabel = rootView.findViewById(R.id.discountRate);
            // Loads the saved percentage and shows it with a percent sign. discountRate stays 0
            // until a discount is saved.
            discountRate = loadDiscountRate(discountLabel, "discount_rate_3");
            BottomNavigationView bottomNavigationView = rootView.findViewById(R.id.bottom_navigation_brandThree);
            bottomNavigationView.setBackgroundColor(getResources().getColor(R.color.teal_700));
            bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Dispatches on the selected menu id. Every branch, including share and
                    // unknown ids, ends by returning true, so each tap counts as handled.
                    int value = item.getItemId();
                    if (value == R.id.rate_brand_three) {
                        showRateDialog();
                        return true;
                    } else if (value == R.id.change_unit_brand_three) {
                        showDiscountDialog();
                        return true;
                    } else if (value == R.id.convert_to_kg) {
                        Intent intent = new Intent(getActivity(), Convert.class);
                        convertLauncher.launch(intent);
                        return true;
                    } else if (value == R.id.generate_bill_brand_three) {
                        // The bundle copies the static fields as recalculate last left them, not
                        // the current text in the fields. Without a Calculate since startup, the
                        // numbers are 0 and "totalWeight" is null.
                        Intent billIntent = new Intent(getActivity(), Bill.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("6pcs", pieceCount6);
                        bundle.putDouble("6rate", rate6);
                        bundle.putDouble("6totalWeight", weight6);
                        bundle.putInt("8pcs", pieceCount8);
                        bundle.putDouble("8rate", rate8);
                        bundle.putDouble("8totalWeight", weight8);
                        bundle.putInt("10pcs", pieceCount10);
                        bundle.putDouble("10rate", rate10);
                        bundle.putDouble("10totalWeight", weight10);
                        bundle.putInt("12pcs", pieceCount12);
                        bundle.putDouble("12rate", rate12);
                        bundle.putDouble("12totalWeight", weight12);
                        bundle.putInt("16pcs", pieceCount16);
                        bundle.putDouble("16rate", rate16);
                        bundle.putDouble("16totalWeight", weight16);
                        bundle.putInt("20pcs", pieceCount20);
                        bundle.putDouble("20rate", rate20);
                        bundle.putDouble("20totalWeight", weight20);
                        bundle.putInt("25pcs", pieceCount25);
                        bundle.putDouble("25rate", rate25);
                        bundle.putDouble("25totalWeight", weight25);
                        bundle.putDouble("wireRate", wireRate);
                        bundle.putDouble("wireWeight", wireWeight);
                        bundle.putDouble("discountRate", discountRate);
                        bundle.putString("totalWeight", weightSummary);
                        billIntent.putExtras(bundle);
                        startActivity(billIntent);
                        return true;
                    } else if (value == R.id.rename_brand_three) {
                        showBrandDialog();
                        return true;
                    } else if (value == R.id.share_brand_three) {
                        showShareOptions();
                    }
                    return true;
                }
            });
            Button calculateButton = rootView.findViewById(R.id.calculateButton);
            calculateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All totals are computed only on this click; editing a field alone changes
                    // nothing shown.
                    recalculate();
                }
            });
            calculateButton.setBackgroundColor(getResources().getColor(R.color.dark_green));
        } else
            rootView = inflater.inflate(R.layout.no_internet, container, false);
        return rootView;
    }


    /**
     * Rename dialog limited to 10 characters. The builder's OK listener is empty because the real
     * OK handling is attached after show().
     */
    public void showBrandDialog() {
        final EditText etRebarName = new EditText(getActivity());
        etRebarName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.rename_brand_dialog_msg));
        builder.setView(etRebarName);
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the button only once the dialog is shown. Replacing its click listener
        // stops the automatic dismiss, so an empty name leaves the dialog open with a toast.
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // brandName is updated even when the input is blank. Only a non-blank name is
                // saved to "brandThree". Nothing here redisplays it, so the dialog tells the user
                // to restart.
                brandName = etRebarName.getEditableText().toString().trim();
                if (TextUtils.isEmpty(brandName))
                    Toast.makeText(getActivity(), "Enter Brand Name", Toast.LENGTH_SHORT)
                            .show();
                else {
                    prefsEditor = getActivity().getSharedPreferences("brandThree", Context.MODE_PRIVATE).edit();
                    prefsEditor.putString("brandThree", brandName);
                    prefsEditor.apply();
                    dialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.restart));
                    builder.setNeutralButton(getResources().getString(R.string.got_it), null);
                    builder.create().show();
                }
            }
        });


    }

    public void showShareOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Item 0 shares shareText as plain text through a chooser, item 1 opens the rename dialog,
        // and any other item only dismisses. The meaning of each index depends on the order in
        // share_options_array.
        builder.setItems(R.array.share_options_array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == 0) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    sendIntent.setType("text/plain");

                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_via)));
                } else if (whichButton == 1) {
                    showBrandDialog();
                }
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    public void saveRate(EditText editText, String prefName, String keyName) {
        String rate = editText.getText().toString().trim();
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        // setParseBigDecimal(true) makes parse return a BigDecimal, which the cast below depends
        // on.
        if (format instanceof DecimalFormat) {
            ((DecimalFormat) format).setParseBigDecimal(true);
        }

        // If parsing fails, as it does on empty input or a lone separator, an empty string is
        // stored, and loadRate reads it as 0.0.
        try {
            // Everything but digits, '.' and ',' is stripped, and the rest is parsed in the
            // default locale, a lone separator that cannot group thousands being the decimal mark.
            // So "12,5" and "12.5" both become 12.5. The value is rounded to two places half-up,
            // e.g. 12.345 becomes 12.35. It is
            // stored through Double.toString so loadRate can read it back with Double.parseDouble
            // in any locale.
            rate = Double.toString(
                    ((BigDecimal) format.parse(CurrencyFormatter.decimalMark(rate.replaceAll("[^\\d.,]", ""), format)))
                            .setScale(2, RoundingMode.HALF_UP)
                            .doubleValue());
        } catch (ParseException e) {
            rate = "";
        }

        // Each bar rate has its own preferences file and key, and loadRate must be called with the
        // same pair to read it back.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putString(keyName, rate);
        editor.apply();
    }

    public void showDiscountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.discount_dialog_layout, null);
        EditText eTDiscount = dialogView.findViewById(R.id.add_discount);
        // Restricts typing to digits, '.' and ',', though pasted text can still contain other
        // characters, which the parse step strips.
        eTDiscount.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));

        builder.setView(dialogView);
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String rate = eTDiscount.getText().toString().trim();
                        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                        if (format instanceof DecimalFormat) {
                            ((DecimalFormat) format).setParseBigDecimal(true);
                        }

                        // This uses the same stripping, locale parsing and two-place half-up
                        // rounding as saveRate. Input that holds no number stores an empty string,
                        // which loadDiscountRate reads as 0.
                        try {
                            rate = Double.toString(
                                    ((BigDecimal) format.parse(CurrencyFormatter.decimalMark(rate.replaceAll("[^\\d.,]", ""), format)))
                                            .setScale(2, RoundingMode.HALF_UP)
                                            .doubleValue());
                        } catch (ParseException pe) {
                            rate = "";
                        }
                        // The file "discount_3" and key "discount_rate_3" must match what
                        // loadDiscountRate reads. That method always opens "discount_3" and only
                        // takes the key as a parameter.
                        SharedPreferences.Editor editor =
                                getActivity().getSharedPreferences("discount_3", Context.MODE_PRIVATE).edit();
                        editor.putString("discount_rate_3", rate);
                        editor.apply();

                        TextView discountLabel = rootView.findViewById(R.id.discountRate);
                        discountRate = loadDiscountRate(discountLabel, "discount_rate_3");
                        // Only the discount, net total, grand total and share text are refreshed
                        // here. The subtotal, row costs and wire cost stay as the last recalculate
                        // left them.
                        discountAmount = computeDiscountAmount(discountRate, subtotal);
                        // Example: discountRate 10 on a subtotal of 1351.5 gives a discount of
                        // 135.15 and a net total of 1216.35. Adding a wire cost of 40 then shows a
                        // grand total of 1256.35.
                        netTotal = computeNetTotal(subtotal, discountAmount);
                        grandTotal = netTotal + wireCost;
                        TextView showTotal = rootView.findViewById(R.id.grand_total);
                        showTotal.setText(CurrencyFormatter.format(grandTotal, getContext()));
                        shareText = buildShareText(pieceCount6, pieceCount8, pieceCount10,
                                pieceCount12, pieceCount16, pieceCount20, pieceCount25, rate6,
                                rate8, rate10, rate12, rate16, rate20, rate25,
                                cost6, cost8, cost10, cost12, cost16,
                                cost20, cost25, subtotal, discountRate,
                                discountAmount, netTotal, wireCost);
                    }
                });

        // Cancelling leaves the stored discount and every total unchanged.
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.rates_dialog_layout, null);

        EditText eT12mm = dialogView.findViewById(R.id.edit_rate_12);
        EditText eT10mm = dialogView.findViewById(R.id.edit_rate_10);
        EditText eT8mm = dialogView.findViewById(R.id.edit_rate_8);
        EditText eT6mm = dialogView.findViewById(R.id.edit_rate_6);
        EditText eT16mm = dialogView.findViewById(R.id.edit_rate_16);
        EditText eT20mm = dialogView.findViewById(R.id.edit_rate_20);
        EditText eT25mm = dialogView.findViewById(R.id.edit_rate_25);
        // The array only serves to give all seven fields the same key listener, limiting typing to
        // digits, '.' and ','.
        EditText[] et = {eT6mm, eT8mm, eT10mm, eT12mm, eT16mm, eT20mm, eT25mm};
        for (int i = 0; i < et.length; i++) {
            et[i].setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        }
        builder.setView(dialogView);
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Each call parses one field and stores it under the pair "preN_3" / "newRateN_3",
                // the same pairs loadAllRates reads. A field that holds no number stores "", which
                // later loads as 0.
                saveRate(dialogView.findViewById(R.id.edit_rate_6), "pre6_3", "newRate6_3");
                saveRate(dialogView.findViewById(R.id.edit_rate_8), "pre8_3", "newRate8_3");
                saveRate(dialogView.findViewById(R.id.edit_rate_10), "pre10_3", "newRate10_3");
                saveRate(dialogView.findViewById(R.id.edit_rate_12), "pre12_3", "newRate12_3");
                saveRate(dialogView.findViewById(R.id.edit_rate_16), "pre16_3", "newRate16_3");
                saveRate(dialogView.findViewById(R.id.edit_rate_20), "pre20_3", "newRate20_3");
                saveRate(dialogView.findViewById(R.id.edit_rate_25), "pre25_3", "newRate25_3");
                Toast.makeText(getActivity(), getResources().getText(R.string.updated), Toast.LENGTH_SHORT).show();
                // This reloads and shows the new rates, but row costs and totals still use the old
                // rates until Calculate is pressed.
                loadAllRates();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Empty text counts as 0. Otherwise Integer.parseInt is used, which throws
     * NumberFormatException on text that is not a plain integer, such as "3.5", or on values
     * beyond int range.
     */
    public int readPieceCount(int editTextId) {
        String number = ((EditText) rootView.findViewById(editTextId)).getText().toString();
        int noPieces;
        if (number.equals(""))
            noPieces = 0;
        else
            noPieces = Integer.parseInt(number);
        return noPieces;
    }

    /**
     * A missing key yields the default "0", and the "" that saveRate stores for unparsable input
     * gives 0.0. Any other value was written by Double.toString, so Double.parseDouble reads it
     * the same in every locale. The rate is shown through CurrencyFormatter before it is returned.
     */
    public double loadRate(String appPrefs, String rateName, TextView showRate) {
        SharedPreferences rateDetails = getActivity().getSharedPreferences(appPrefs, Context.MODE_PRIVATE);
        String tempRate = rateDetails.getString(rateName, "0");
        double rate;
        if (tempRate.equals(""))
            rate = 0.0;
        else
            rate = Double.parseDouble(tempRate);
        showRate.setText(CurrencyFormatter.format(rate, getContext()));
        return rate;
    }

    /**
     * Like loadRate, with "" or a missing key giving 0. The shown text is the formatted number
     * followed by the percent string, e.g. 10.0 shows as the formatted 10 and a percent sign.
     */
    public double loadDiscountRate(TextView showDiscountRate, String rateName) {
        SharedPreferences discountDetails = getActivity().getSharedPreferences("discount_3", Context.MODE_PRIVATE);
        String tempRate = discountDetails.getString(rateName, "0");
        double rate;
        if (tempRate.equals(""))
            rate = 0.0;
        else
            rate = Double.parseDouble(tempRate);
        showDiscountRate.setText(CurrencyFormatter.format(rate, getContext()) + getResources().getString(R.string.percent));
        return rate;

    }

    /**
     * The cost is rate × count with no rounding, e.g. a rate of 450.5 for 3 pieces gives 1351.5.
     * It is written into the TextView whose id is cost_id and returned for the subtotal.
     */
    public double computeRowCost(double rate, int pieceCount, int cost_id) {
        double cost = rate * pieceCount;
        String costString = CurrencyFormatter.format(cost, getContext());
        TextView showCost = rootView.findViewById(cost_id);
        showCost.setText(costString);
        return cost;
    }

    /**
     * The sum covers only the seven bar costs, so wire cost is not part of the subtotal and is
     * never discounted.
     */
    public double computeSubtotal(double cost6, double cost8, double cost10, double cost12,
                                  double cost16, double cost20, double cost25) {
        double subtotal = cost6 + cost8 + cost10 + cost12 + cost16 + cost20 + cost25;
        String showSubCost = CurrencyFormatter.format(subtotal, getContext());
        // show the subtotal
        TextView showSubtotal = rootView.findViewById(R.id.subcost);
        showSubtotal.setText(showSubCost);
        return subtotal;
    }

    /**
     * Takes the percentage of the subtotal and rounds it to two decimals half-up through
     * Math.round. Example: 2.5% of 1351.5 is 33.7875, ×100 gives 3378.75, which rounds to 3379,
     * giving 33.79.
     */
    public double computeDiscountAmount(double discountRate, double subtotal) {
        double discount = (discountRate / 100) * subtotal;
        discount = Math.round(discount * 100);
        discount = discount / 100;
        String discA = CurrencyFormatter.format(discount, getContext());
        // show the discount amount
        TextView showDiscA = rootView.findViewById(R.id.discount_amount);
        showDiscA.setText(discA);
        return discount;
    }

    /**
     * Subtracts the already rounded discount. The result is not rounded again, so it carries any
     * unrounded fraction of the bar costs.
     */
    public double computeNetTotal(double subtotal, double discount) {
        double total = subtotal - discount;
        String totalCost = CurrencyFormatter.format(total, getContext());
        // show the net total
        TextView showTotal = rootView.findViewById(R.id.totalcost);
        showTotal.setText(totalCost);
        return total;
    }

    /**
     * Unlike the subtotal, this sum includes the wire weight. It is formatted with three decimals
     * in the default locale, so some locales use a decimal comma, and it returns that string
     * rather than a number.
     */
    public String computeTotalWeight(double weight6, double weight8, double weight10, double weight12,
                                     double weight16, double weight20, double weight25, double wireWeight) {
        double totalWeight = weight6 + weight8 + weight10 + weight12 + weight16 + weight20 +
                weight25 + wireWeight;
        String weight = String.format(Locale.getDefault(), "%.3f", totalWeight);
        TextView showTotalWeight = rootView.findViewById(R.id.total_weight);
        showTotalWeight.setText(weight);
        return weight;
    }

    // loads the saved rates from storage and shows them
    public void loadAllRates() {
        rate6 = loadRate("pre6_3", "newRate6_3", rootView.findViewById(R.id.rate_6));
        rate8 = loadRate("pre8_3", "newRate8_3", rootView.findViewById(R.id.rate_8));
        rate10 = loadRate("pre10_3", "newRate10_3", rootView.findViewById(R.id.rate_10));
        rate12 = loadRate("pre12_3", "newRate12_3", rootView.findViewById(R.id.rate_12));
        rate16 = loadRate("pre16_3", "newRate16_3", rootView.findViewById(R.id.rate_16));
        rate20 = loadRate("pre20_3", "newRate20_3", rootView.findViewById(R.id.rate_20));
        rate25 = loadRate("pre25_3", "newRate25_3", rootView.findViewById(R.id.rate_25));
    }

    /**
     * The parameters hide the static fields of the same names. wireWeight, wireRate and grandTotal
     * are still read from the statics, so grandTotal must already be updated before this is
     * called.
     */
    public String buildShareText(int pieceCount6, int pieceCount8, int pieceCount10,
                                 int pieceCount12, int pieceCount16,
                                 int pieceCount20, int pieceCount25, double rate6, double rate8,
                                 double rate10, double rate12, double rate16,
                                 double rate20, double rate25, double cost6, double cost8,
                                 double cost10, double cost12,
                                 double cost16, double cost20, double cost25, double subtotal,
                                 double discountRate, double discountAmount, double netTotal,
                                 double wireCost) {
        // Numbers are joined with plain string concatenation, which uses Double's own format such
        // as 1351.5 instead of currency formatting. "%6s" only pads strings shorter than six
        // characters, so the joined rows are not aligned. Only the discount percentage goes
        // through "%4.1f" in the default locale.
        return getResources().getString(R.string.date) + "   " + String.format("%6s",
                getResources().getString(R.string.brand)) + "  " + getResources().getString(R.string.rate) + "  "
                + getResources().getString(R.string.cost) + "\n" + getResources().getString(R.string.from_6mm_rebar) +
                "    " + String.format("%6s", pieceCount6 + "    " + rate6 + "    " + cost6) +
                "\n" + getResources().getString(R.string.from_8mm_rebar) + "    " +
                String.format("%6s", pieceCount8 + "    " + rate8 + "    " + cost8) + "\n" +
                getResources().getString(R.string.from_10mm_rebar) + "   " + String.format("%6s",
                pieceCount10 + "    " + rate10 + "    " + cost10) + "\n" +
                getResources().getString(R.string.from_12mm_rebar) + "   " + String.format("%6s",
                pieceCount12 + "    " + rate12 + "    " + cost12) + "\n" +
                getResources().getString(R.string.from_16mm_rebar) + "   " + String.format("%6s",
                pieceCount16 + "    " + rate16 + "    " + cost16) + "\n" +
                getResources().getString(R.string.from_20mm_rebar) + "   " + String.format("%6s",
                pieceCount20 + "    " + rate20 + "   " + cost20) + "\n" +
                getResources().getString(R.string.from_25mm_rebar) + "   " + String.format("%6s",
                pieceCount25 + "    " + rate25 + "    " + cost25) +
                "\n                     " + String.format("%6s", getResources().getString(R.string.total)) +
                "  " + subtotal + "\n      " + String.format("%8s",
                getResources().getString(R.string.discount)) + " " + String.format(Locale.getDefault(),
                "%4.1f", discountRate) + "%  " + discountAmount + "\n                   " +
                String.format("%6s", getResources().getString(R.string.total)) + "  " + netTotal + "\n"
                + getResources().getString(R.string.wire) + "    " + String.format("%6s",
                wireWeight + "  " + wireRate + "  " + wireCost) + "\n                 " +
                String.format("%6s", getResources().getString(R.string.total)) + "  " + grandTotal;

    }

    /**
     * Each bar row is handled in turn: read the count, compute and show its cost, then compute and
     * show its weight. After the rows come the wire weight, the totals, the wire rate and the wire
     * cost, then the grand total, and last the share text.
     */
    public void recalculate() {
        // rebars
        pieceCount6 = readPieceCount(R.id.enter_no_of_6mm_rebars);
        cost6 = computeRowCost(rate6, pieceCount6, R.id.pcost_6);
        // Weight comes from the count and the fixed unit weight through WeightRounder.roundWeight.
        // It is shown with three decimals.
        weight6 = WeightRounder.roundWeight(pieceCount6, unitWeight6);
        TextView show = rootView.findViewById(R.id.weight_6);
        show.setText(String.format(Locale.getDefault(), "%.3f", weight6));
        pieceCount8 = readPieceCount(R.id.enter_no_of_8mm_rebars);
        cost8 = computeRowCost(rate8, pieceCount8, R.id.pcost_8);
        weight8 = WeightRounder.roundWeight(pieceCount8, unitWeight8);
        show = rootView.findViewById(R.id.weight_8);
        show.setText(String.format(Locale.getDefault(), "%.3f", weight8));
        pieceCount10 = readPieceCount(R.id.enter_no_of_10mm_rebars);
        cost10 = computeRowCost(rate10, pieceCount10, R.id.pcost_10);
        weight10 = WeightRounder.roundWeight(pieceCount10, unitWeight10);
        show = rootView.findViewById(R.id.weight_10);
        show.setText(String.format(Locale.getDefault(), "%.3f", weight10));
        pieceCount12 = readPieceCount(R.id.enter_no_of_12mm_rebars);
        cost12 = computeRowCost(rate12, pieceCount12, R.id.pcost_12);
        weight12 = WeightRounder.roundWeight(pieceCount12, unitWeight12);
        show = rootView.findViewById(R.id.weight_12);
        show.setText(String.format(Locale.getDefault(), "%.3f", weight12));
        pieceCount16 = readPieceCount(R.id.enter_no_of_16mm_rebars);
        cost16 = computeRowCost(rate16, pieceCount16, R.id.pcost_16);
        weight16 = WeightRounder.roundWeight(pieceCount16, unitWeight16);
        show = rootView.findViewById(R.id.weight_16);
        show.setText(String.format(Locale.getDefault(), "%.3f", weight16));
        pieceCount20 = readPieceCount(R.id.enter_no_of_20mm_rebars);
        cost20 = computeRowCost(rate20, pieceCount20, R.id.pcost_20);
        weight20 = WeightRounder.roundWeight(pieceCount20, unitWeight20);
        show = rootView.findViewById(R.id.weight_20);
        show.setText(String.format(Locale.getDefault(), "%.3f", weight20));
        pieceCount25 = readPieceCount(R.id.enter_no_of_25mm_rebars);
        cost25 = computeRowCost(rate25, pieceCount25, R.id.pcost_25);
        weight25 = WeightRounder.roundWeight(pieceCount25, unitWeight25);
        show = rootView.findViewById(R.id.weight_25);
        show.setText(String.format(Locale.getDefault(), "%.3f", weight25));

        // wire weight
        EditText enterWireWeightInKg = rootView.findViewById(R.id.enter_wire_weight_in_kg);
        String text = enterWireWeightInKg.getText().toString();
        double wireWeightInKg;
        // Empty text counts as zero. Any other text goes to CurrencyFormatter.parseTyped, which
        // takes ',' or '.' as the decimal mark and reads text that holds no number as zero.
        if (text.equals(""))
            wireWeightInKg = 0.00;
        else
            wireWeightInKg = CurrencyFormatter.parseTyped(text);
        // A count of 1, with the entered kilograms in the unit-weight position, sends the wire
        // through the same WeightRounder.roundWeight step as the rebar rows.
        wireWeight = WeightRounder.roundWeight(1, wireWeightInKg);
        show = rootView.findViewById(R.id.weight_wire);
        show.setText(String.format(Locale.getDefault(), "%.3f", wireWeight));

        // Rounds to two decimals, e.g. 123.456 → 12345.6 → 12346 → 123.46. This uses wireRate from
        // the previous run; wireCost is set again below once the rate field has been read,
        // replacing this value.
        double product = wireWeight * wireRate;
        wireCost = Math.round(product * 100);
        wireCost = wireCost / 100;


        // weightSummary is refreshed here for the bill, and the discount applies only to the bar
        // subtotal computed next.
        weightSummary = computeTotalWeight(weight6, weight8, weight10, weight12, weight16,
                weight20, weight25, wireWeight);
        subtotal = computeSubtotal(cost6, cost8, cost10, cost12, cost16, cost20, cost25);
        discountAmount = computeDiscountAmount(discountRate, subtotal);
        netTotal = computeNetTotal(subtotal, discountAmount);

        // wire rate
        TextView rateWire = rootView.findViewById(R.id.enter_wire_rate);
        text = rateWire.getText().toString();
        // The wire rate follows the same rule as the wire weight: empty means zero, and anything
        // else goes through CurrencyFormatter.parseTyped.
        if (text.equals("")) {
            wireRate = 0.00;
        } else
            wireRate = CurrencyFormatter.parseTyped(text);
        // Recomputes the wire cost with the rate just read, using the same two-decimal rounding as
        // above.
        product = wireRate * wireWeight;
        wireCost = Math.round(product * 100);
        wireCost = wireCost / 100;
        text = CurrencyFormatter.format(wireCost, getContext());
        TextView showCost = rootView.findViewById(R.id.wirecost);
        showCost.setText(text);

        // the grand total adds the wire cost as rounded and shown
        grandTotal = netTotal + wireCost;
        text = CurrencyFormatter.format(grandTotal, getContext());
        TextView showTotal = rootView.findViewById(R.id.grand_total);
        showTotal.setText(text);

        // Built last so that the static grandTotal read inside buildShareText already holds this
        // run's value.
        shareText = buildShareText(pieceCount6, pieceCount8, pieceCount10, pieceCount12, pieceCount16,
                pieceCount20, pieceCount25, rate6, rate8, rate10, rate12, rate16, rate20,
                rate25, cost6, cost8, cost10, cost12, cost16, cost20, cost25, subtotal, discountRate,
                discountAmount, netTotal, wireCost);
    }

}
