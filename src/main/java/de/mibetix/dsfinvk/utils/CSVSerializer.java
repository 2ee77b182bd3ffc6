/*
 * Turns an array of objects of one class into CSV text by reflection. Each sortTable entry is
 * matched to a no-argument getter, and the getters are called per object. A header line built from
 * the entry names comes first, then one line per object. Cells use the column's formatter from the
 * map if present, else this instance's date or number default, else toString.
 */
package de.mibetix.dsfinvk.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CSVSerializer {
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Default for Double getters without a formatter; the constructor gives it a comma separator,
     * so 3.5 prints as 3,50000.
     */
    private DecimalFormat df = new DecimalFormat("0.00000");

    public SimpleDateFormat getDateFormat() {
        return sdf;
    }

    public void setDateFormat(SimpleDateFormat sdf) {
        this.sdf = sdf;
    }

    public DecimalFormat getDecimalFormat() {
        return df;
    }

    public void setDecimalFormat(DecimalFormat df) {
        this.df = df;
    }

    public CSVSerializer() {
        // getDecimalFormatSymbols returns a copy, so the comma takes effect only once the symbols
        // are set back; a format later passed to setDecimalFormat is used unchanged.
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        dfs.setDecimalSeparator(',');
        df.setDecimalFormatSymbols(dfs);
    }

    public String toCSV(String CSV_DELIMITER, Object[] data, String[] sortTable) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        return toCSV(CSV_DELIMITER, data, sortTable, new HashMap<>());
    }

    public String toCSV(String CSV_DELIMITER, Object[] data, String[] sortTable, HashMap<String, FormatToString> formatter) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        // An empty array yields an empty string, with no header line.
        if (data.length == 0) {
            return "";
        }
        // Every row is read through the first element's class, so each element must be an instance
        // of it for invoke to succeed.
        Class<? extends Object> classType = data[0].getClass();
        StringBuilder builder = new StringBuilder();
        Method[] methods = classType.getDeclaredMethods();
        Method[] sorted = new Method[sortTable.length];
        for (int mi = 0; mi < methods.length; mi++) {
            Method m = methods[mi];
            if (m.getParameterTypes().length == 0 && !m.getName().startsWith("set")) {
                String name = null;
                // Names without a get or is prefix keep name null and match no column; otherwise
                // the prefix is dropped and the rest lower-cased, so getzKasseId gives zkasseid.
                if(m.getName().startsWith("get")){
                    name = m.getName().substring(3).toLowerCase();
                }else{
                    if(m.getName().startsWith("is")){
                        name = m.getName().substring(2).toLowerCase();
                    }
                }
                // Each sortTable entry needs such a getter, since the row loop calls methods on
                // every slot of sorted.
                for (int i = 0; i < sortTable.length; i++) {
                    if (sortTable[i].toLowerCase().equals(name)) {
                        sorted[i] = m;
                    }
                }
            }
        }
        for (int i = 0; i < sortTable.length; i++) {
            String columnNm = sortTable[i];
            // Puts an underscore before each capital, then upper-cases: zZahlartBetrag becomes
            // Z_ZAHLART_BETRAG.
            columnNm = columnNm.replaceAll("([A-Z]{1})", "_$1");
            columnNm = columnNm.toUpperCase();
            builder.append(columnNm).append(CSV_DELIMITER);
        }
        builder.append("\r\n");

        for (Object d : data) {
            for (int i = 0; i < sorted.length; i++) {
                Method m = sorted[i];
                if (m.getParameterTypes().length == 0 && (m.getName().startsWith("get") || m.getName().startsWith("is"))) {
                    Class<?> c = m.getReturnType();
                    Object ov = m.invoke(d);
                    String value = null;
                    String name = "";
                    if(m.getName().startsWith("get")){
                        name = m.getName().substring(3).toLowerCase();
                    }else{
                        if(m.getName().startsWith("is")){
                            name = m.getName().substring(2).toLowerCase();
                        }
                    }
                    String column = "";
                    // Recovers the exact sortTable spelling, since the formatter map is keyed
                    // case-sensitively by it.
                    if (sortTable[i].toLowerCase().equals(name)) {
                        column = sortTable[i];
                    }
                    FormatToString fToString = formatter.get(column);
                    if (ov != null) {
                        // Dispatch uses the declared return type, so only the Double and Date
                        // wrapper types reach the defaults.
                        if (c == Double.class) {
                            if (fToString != null) {
                                value = fToString.format(ov);
                            } else {
                                value = df.format(ov);
                            }
                        } else if (c == Date.class) {
                            if (fToString != null) {
                                value = fToString.format(ov);
                            } else {
                                value = sdf.format(ov);
                            }
                        } else {
                            // The formatter receives the value's text, so number formatters throw
                            // here and only the string cap fits these columns.
                            if (fToString != null) {
                                value = fToString.format(ov.toString());
                            } else {
                                value = ov.toString();
                            }
                        }
                    } else {
                        value = "";
                    }
                    builder.append(value).append(CSV_DELIMITER);
                }
            }
            builder.append("\r\n");
        }
        return builder.toString();

    }
}
