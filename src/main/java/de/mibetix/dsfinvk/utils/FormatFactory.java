/*
 * Creates FormatToString instances: date formatters over shared static patterns, German-locale
 * number formatters with fixed decimals, and length-capped string formatters.
 */
package de.mibetix.dsfinvk.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FormatFactory {

    /**
     * Every formatter from createDayFormat shares this one SimpleDateFormat, as
     * createDateISO8601Format shares the next; SimpleDateFormat is not thread-safe.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    private static SimpleDateFormat sdfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
    private static NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);
    private static DecimalFormat df = (DecimalFormat) nf;

    public static FormatToString createDayFormat() {
        return new FormatDateToString(sdf);
    }

    public static FormatToString createDateISO8601Format() {
        return new FormatDateToString(sdfISO8601);
    }

    public static FormatToString createDoubleFormat(String pattern) {
        // A new German-locale format per call gives a comma separator, so 1234.5 with 0.00 yields
        // 1234,50.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);
        DecimalFormat df = (DecimalFormat) nf;
        df.applyPattern(pattern);
        return new FormatDobleToString(df);
    }

    public static FormatToString createDouble5Format() {
        return createDoubleFormat("0.00000");
    }

    public static FormatToString createDouble3Format() {
        return createDoubleFormat("0.000");
    }

    public static FormatToString createDouble2Format() {
        return createDoubleFormat("0.00");
    }

    public static FormatToString createStringFormat(int length) {
        return new FormatStringToString(length);
    }
}
