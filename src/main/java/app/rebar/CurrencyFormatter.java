/*
 * format turns doubles into display text, and the two parsing helpers turn typed text back into
 * numbers. None of them keeps state, so the caller decides which reading applies to a field.
 */
package app.rebar;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Amounts, rates and percentages with two decimals, rounded half up (130.625 shows 130.63), in
 * the locale of the context's configuration and without a currency symbol; and the reading of
 * the numbers that the fields let be typed.
 */
public abstract class CurrencyFormatter {

    public static String format(double value, Context context) {
        // The locale comes from this context's configuration rather than Locale.getDefault(). With
        // a German configuration, 1234.567 shows as "1.234,57".
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        // BigDecimal.valueOf works from the double's shortest decimal text, so 130.625 rounds up
        // here, where the format's own half-even rounding would give 130.62. A product such as 0.5
        // × 2.01 is held as 1.0049999999999999 and still shows 1.00.
        return format.format(BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * The fields let ',' and '.' be typed in any locale. A lone separator that is not followed by
     * exactly three digits groups no thousands, so it becomes the format's decimal mark: "12,5"
     * reads as 12.5 where the point is the decimal mark, while "1,250" and "1,234.5" read as the
     * locale has them.
     */
    public static String decimalMark(String digits, NumberFormat format) {
        // matches() tests the whole text. "." and "12," also pass and become the bare mark, while
        // "1,250" (three digits) and any text with two separators come back unchanged. A
        // NumberFormat that is not a DecimalFormat also leaves the text as given.
        if (format instanceof DecimalFormat && digits.matches("\\d*[.,](\\d{0,2}|\\d{4,})")) {
            char mark = ((DecimalFormat) format).getDecimalFormatSymbols().getDecimalSeparator();
            return digits.replace(',', mark).replace('.', mark);
        }
        return digits;
    }

    /**
     * A decimal field's text, with ',' or '.' as the decimal mark. Text that holds no number,
     * such as a lone separator, reads as 0.
     */
    public static double parseTyped(String text) {
        try {
            // Only commas are swapped. Text that holds both marks, such as "1,234.5", fails to
            // parse and reads as 0, and so does empty text.
            return Double.parseDouble(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
