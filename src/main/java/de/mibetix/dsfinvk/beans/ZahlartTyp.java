/*
 * Groups seven public String constants whose values equal their own names, so a field set from one
 * serializes as exactly that text.
 */
package de.mibetix.dsfinvk.beans;

public class ZahlartTyp {
    public final static String Bar="Bar";
    public final static String Unbar="Unbar";
    public final static String Keine="Keine";
    public final static String ECKarte="ECKarte";
    public final static String Kreditkarte="Kreditkarte";
    public final static String ElZahlungsdienstleister="ElZahlungsdienstleister";
    public final static String Guthabenkarte="Guthabenkarte";
}
