/*
 * Groups seven public int constants numbered 1 to 7; the class has no state or methods, so the
 * values mean something only to code that reads them.
 */
package de.mibetix.dsfinvk.beans;

public class UmsatzSteuerSchluessel {
    public final static int ZeitpunktErfassungGVallgSteuersatz=1;
    public final static int ZeitpunktErfassungGVermSteuersatz=2;
    public final static int DurchschnittsatzUebrigeFaelle_10_7=3;
    public final static int Durchschnittsatz_5_5=4;
    public final static int NichtSteuerbar=5;
    public final static int Umsatzsteuerfrei=6;
    public final static int UmsatzsteuerNichtErmittelbar=7;
}
