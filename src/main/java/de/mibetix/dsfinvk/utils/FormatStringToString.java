/*
 * Caps a String at a fixed number of characters; null and non-String input become an empty string.
 */
package de.mibetix.dsfinvk.utils;

public class FormatStringToString implements FormatToString {

    private int length = -1;

    public FormatStringToString(int length) {
        this.length = length;
    }

    @Override
    public String format(Object obj) throws Exception {
        if (obj != null) {
            if (obj instanceof String) {
                String s = (String) obj;
                // Any negative length disables the cap; with length 3, ABCDE becomes ABC.
                if (length > -1) {
                    if (s.length() > length) {
                        s = s.substring(0, length);
                    }
                }
                return s;
            }
        }
        return "";
    }
}
