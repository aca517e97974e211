/*
 * Converts a typed weight for each of seven bar sizes into a whole piece count and returns the
 * counts to the activity that started it. onCreate hides the share button, keeps the brand extra
 * and limits the seven fields to digits, '.' and ','. calculate turns each weight into pieces with
 * parsePieceCount, shows a weight that WeightRounder recomputes from those pieces, and reveals the
 * share button. use sends back the brand and each positive count when AccessChecker allows it;
 * otherwise it shows the premium_promoter dialog.
 */
package ankit.rebarcostcalculator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.IdRes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import app.rebar.AccessChecker;
import app.rebar.BaseActivity;
import app.rebar.CurrencyFormatter;
import app.rebar.UnitWeights;
import app.rebar.WeightRounder;

public class Convert extends BaseActivity {
    private final double unitWeight6 = UnitWeights.weight6();
    private final double unitWeight8 = UnitWeights.weight8();
    private final double unitWeight10 = UnitWeights.weight10();
    private final double unitWeight12 = UnitWeights.weight12();
    private final double unitWeight16 = UnitWeights.weight16();
    private final double unitWeight20 = UnitWeights.weight20();
    private final double unitWeight25 = UnitWeights.weight25();

    /**
     * Set by calculate and read by use; all stay 0 until calculate runs.
     */
    private int pcs6, pcs8, pcs10, pcs12, pcs16, pcs20, pcs25;
    /**
     * Brand from the starting intent, returned unchanged as brandName; null when the intent had no
     * extras.
     */
    private String brand;

    /**
     * Parses the weight with the default locale, strips everything except digits, '.' and ',',
     * takes a lone separator that cannot group thousands as the decimal mark, rounds to 3
     * decimals, and divides by the unit weight. Example: 26.25 / 2.5 = 10.5, which
     * rounds to 11 pieces.
     */
    public int parsePieceCount(@IdRes int kgFieldViewId, double unitWeight, @IdRes int pieceCountViewId) {
        EditText kgInput = findViewById(kgFieldViewId);

        String rawInput = kgInput.getText().toString();

        // Parsing follows the device locale, so its grouping and decimal symbols apply.
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        if (format instanceof DecimalFormat) {
            ((DecimalFormat) format).setParseBigDecimal(true);
        }

        try {
            // Drops signs, spaces and letters, so "-12 kg" is parsed as 12.
            String numericOnly = rawInput.replaceAll("[^\\d.,]", "");
            // The cast relies on setParseBigDecimal(true). On ParseException, for example for
            // empty text or a lone separator, rawInput becomes empty.
            BigDecimal bigValue = (BigDecimal) format.parse(CurrencyFormatter.decimalMark(numericOnly, format));
            // Rounding to 3 decimals happens before the division, so 26.2504 is treated as 26.250.
            BigDecimal roundedValue = bigValue.setScale(3, RoundingMode.HALF_UP);
            rawInput = Double.toString(roundedValue.doubleValue());
        } catch (ParseException e) {
            rawInput = "";
        }

        // A failed parse leaves an empty string, which counts as weight 0 and therefore 0 pieces.
        double weightValue = rawInput.equals("") ? 0 : Double.parseDouble(rawInput);

        // Rounds to the nearest whole piece with halves going up; 10.49 becomes 10.
        int pieceCount = (int) Math.round(weightValue / unitWeight);

        TextView pcsView = findViewById(pieceCountViewId);
        pcsView.setText(getString(R.string.title_pieces, pieceCount));

        return pieceCount;
    }

    /**
     * Shows a weight with three decimals in the device locale.
     */
    public void showWeight(double weight, @IdRes int viewId) {
        TextView ftView = findViewById(viewId);
        ftView.setText(String.format(Locale.getDefault(), "%.3f", weight));
    }


    /**
     * Stores the counts in the fields that use reads. The shown weights come from those counts,
     * not from the typed text, so they always reflect whole pieces.
     */
    public void calculate(View view) {

        pcs6 = parsePieceCount(R.id.input26_6, unitWeight6, R.id.Pcs_6);
        pcs8 = parsePieceCount(R.id.input26_8, unitWeight8, R.id.Pcs_8);
        pcs10 = parsePieceCount(R.id.input26_10, unitWeight10, R.id.Pcs_10);
        pcs12 = parsePieceCount(R.id.input26_12, unitWeight12, R.id.Pcs_12);
        pcs16 = parsePieceCount(R.id.input26_16, unitWeight16, R.id.Pcs_16);
        pcs20 = parsePieceCount(R.id.input26_20, unitWeight20, R.id.Pcs_20);
        pcs25 = parsePieceCount(R.id.input26_25, unitWeight25, R.id.Pcs_25);

        double roundedWeight6 = WeightRounder.roundWeight(pcs6, unitWeight6);
        double roundedWeight8 = WeightRounder.roundWeight(pcs8, unitWeight8);
        double roundedWeight10 = WeightRounder.roundWeight(pcs10, unitWeight10);
        double roundedWeight12 = WeightRounder.roundWeight(pcs12, unitWeight12);
        double roundedWeight16 = WeightRounder.roundWeight(pcs16, unitWeight16);
        double roundedWeight20 = WeightRounder.roundWeight(pcs20, unitWeight20);
        double roundedWeight25 = WeightRounder.roundWeight(pcs25, unitWeight25);

        showWeight(roundedWeight6, R.id.ft_6);
        showWeight(roundedWeight8, R.id.ft_8);
        showWeight(roundedWeight10, R.id.ft_10);
        showWeight(roundedWeight12, R.id.ft_12);
        showWeight(roundedWeight16, R.id.ft_16);
        showWeight(roundedWeight20, R.id.ft_20);
        showWeight(roundedWeight25, R.id.ft_25);

        // The share button appears only after a calculation.
        Button shareButton = findViewById(R.id.shareButton);
        shareButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert);


        setTitle(getResources().getString(R.string.convertTitle));


        Button shareButton = findViewById(R.id.shareButton);
        shareButton.setVisibility(View.GONE);

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            brand = intentExtras.getString("brand");
        }

        int[] editTextIds = {
                R.id.input26_6, R.id.input26_8, R.id.input26_10, R.id.input26_12,
                R.id.input26_16, R.id.input26_20, R.id.input26_25
        };
        // Typed input is limited to the same characters that parsePieceCount keeps.
        for (int id : editTextIds) {
            EditText editText = findViewById(id);
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        }
    }

    /**
     * Zero counts are left out of the result rather than sent as "0", so the receiver only sees
     * sizes that have pieces; before any calculate run only brandName is sent.
     */
    public void use(View view) {
        if (AccessChecker.hasAccess(this)) {
            Bundle dataHolder = new Bundle();
            dataHolder.putString("brandName", brand);

            if(pcs6 > 0) {
                dataHolder.putString("pcs6", Integer.toString(pcs6));
            }

            if(pcs8 > 0) {
                dataHolder.putString("pcs8", Integer.toString(pcs8));
            }

            if(pcs10 > 0) {
                dataHolder.putString("pcs10", Integer.toString(pcs10));
            }

            if(pcs12 > 0) {
                dataHolder.putString("pcs12", Integer.toString(pcs12));
            }

            if(pcs16 > 0) {
                dataHolder.putString("pcs16", Integer.toString(pcs16));
            }

            if(pcs20 > 0) {
                dataHolder.putString("pcs20", Integer.toString(pcs20));
            }

            if(pcs25 > 0) {
                dataHolder.putString("pcs25", Integer.toString(pcs25));
            }

            Intent intentBack = new Intent();
            intentBack.putExtras(dataHolder);
            // setResult before finish hands the bundle back to the caller with RESULT_OK.
            setResult(Activity.RESULT_OK, intentBack);
            finish();
        }
        else {
            // Without access nothing is returned, and the activity stays open behind the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(this).inflate(R.layout.premium_promoter, null);

            builder.setView(dialogView);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
