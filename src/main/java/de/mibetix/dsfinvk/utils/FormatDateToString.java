/*
 * Wraps a given SimpleDateFormat as a FormatToString: null gives an empty string, a Date is
 * formatted with it, and any other type throws.
 */
package de.mibetix.dsfinvk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatDateToString implements FormatToString {

    private SimpleDateFormat sdf;

    public FormatDateToString(SimpleDateFormat sdf) {
        this.sdf = sdf;
    }

    @Override
    public String format(Object obj) throws Exception {
        if (obj != null) {
            if (obj instanceof Date) {
                Date s = (Date) obj;
                return sdf.format(s);
            }
            throw new Exception("obj must be of type Date");
        }
        return "";
    }
}
