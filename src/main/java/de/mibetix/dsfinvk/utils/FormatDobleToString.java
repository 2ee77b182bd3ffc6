/*
 * Formats any Number through the DecimalFormat given at construction; null yields an empty string
 * and a non-number throws.
 */
package de.mibetix.dsfinvk.utils;

import java.text.DecimalFormat;

public class FormatDobleToString implements FormatToString {

    private DecimalFormat df = new DecimalFormat("0.000");

    public FormatDobleToString(DecimalFormat df) {
        this.df = df;
    }

    @Override
    public String format(Object obj) throws Exception {
        if (obj != null) {
            // Double, Long and Integer have their own checks, but each, like any other Number,
            // reaches the same df.format call.
            if (obj instanceof Double) {
                Double s = (Double) obj;
                return df.format(s);
            }
            if (obj instanceof Long) {
                Long s = (Long) obj;
                return df.format(s);
            }
            if (obj instanceof Integer) {
                Integer s = (Integer) obj;
                return df.format(s);
            }
            if (obj instanceof Number) {
                Number s = (Number) obj;
                return df.format(s);
            }
            throw new Exception("obj must be of type Number");
        }
        return "";
    }
}
