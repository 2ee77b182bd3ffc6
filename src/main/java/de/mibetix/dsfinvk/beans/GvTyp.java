/*
 * Gathers a fixed set of public string constants in one class so callers can name each type by a
 * field instead of a literal; each constant holds exactly its own field name as text, so Umsatz is
 * "Umsatz" and PfandRueckzahlung is "PfandRueckzahlung".
 */
package de.mibetix.dsfinvk.beans;

public class GvTyp {

    /**
     * These are String values, so compare a value read at runtime with equals; == only matches
     * when both sides are the same object, as two compile-time literals are.
     */
    public static final String Umsatz = "Umsatz";

    public static final String Pfand = "Pfand";

    public static final String PfandRueckzahlung = "PfandRueckzahlung";

    public static final String Rabatt = "Rabatt";

    public static final String Aufschlag = "Aufschlag";

    public static final String ZuschussEcht = "ZuschussEcht";

    public static final String ZuschussUnecht = "ZuschussUnecht";

    public static final String TrinkgeldAG = "TrinkgeldAG";

    public static final String TrinkgeldAN = "TrinkgeldAN";

    public static final String EinzweckgutscheinKauf = "EinzweckgutscheinKauf";

    public static final String EinzweckgutscheinEinloesung = "EinzweckgutscheinEinloesung";

    public static final String MehrzweckgutscheinKauf = "MehrzweckgutscheinKauf";

    public static final String MehrzweckgutscheinEinloesung = "MehrzweckgutscheinEinloesung";

    public static final String Forderungsentstehung = "Forderungsentstehung";

    public static final String Forderungsaufloesung = "Forderungsaufloesung";

    public static final String Anzahlungseinstellung = "Anzahlungseinstellung";

    public static final String Anzahlungsaufloesung = "Anzahlungsaufloesung";

    public static final String Anfangsbestand = "Anfangsbestand";

    public static final String Privatentnahme = "Privatentnahme";

    public static final String Privateinlage = "Privateinlage";

    public static final String Geldtransit = "Geldtransit";

    public static final String Lohnzahlung = "Lohnzahlung";

    public static final String Einzahlung = "Einzahlung";

    public static final String Auszahlung = "Auszahlung";

    /**
     * Renaming a field here does not change its text, and the text is what any stored or compared
     * value depends on.
     */
    public static final String DifferenzSollIst = "DifferenzSollIst";

}
