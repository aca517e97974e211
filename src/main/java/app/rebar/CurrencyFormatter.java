package app.rebar;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Amounts, rates and percentages with two decimals, rounded half up (130.625 shows 130.63), in
 * the locale of the context's configuration and without a currency symbol.
 */
public abstract class CurrencyFormatter {

    public static String format(double value, Context context) {
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP));
    }
}
