package net.ixvavel.tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * Amounts as the tills show them, in German notation with two decimals ("1.234,50"), and back.
 */
public class DoubleUtils {

    private static DecimalFormat format() {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.GERMANY));
    }

    /** The value as text, or defaultValue when it is null. */
    public static String defaultIfNull(Double value, String defaultValue) {
        return value == null ? defaultValue : format().format(value);
    }

    /** The number of the text, or defaultValue when the text is null or blank. */
    public static Double defaultIfNull(String text, Double defaultValue) throws ParseException {
        return text == null || text.trim().isEmpty() ? defaultValue : Double.valueOf(format().parse(text.trim()).doubleValue());
    }
}
