/*
 * Contract for turning one cell value into its CSV text.
 */
package de.mibetix.dsfinvk.utils;

public interface FormatToString {

    public String format(Object obj) throws Exception;

}
