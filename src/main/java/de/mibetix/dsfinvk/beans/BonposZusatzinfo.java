/*
 * Holds one row of per-item values as nullable wrapper fields, each with a getter and setter, and
 * pairs them with two static lookups that a caller reads by field name: the column order from
 * getSortTable and a per-column format map from provideFormatList. Nothing here validates or
 * converts a value, so a setter stores what it gets, null included, and a getter returns it
 * unchanged. The accessors keep the lower-case z after get and set, as in getzKasseId, while the
 * order array spells each name exactly as its field does.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class BonposZusatzinfo {

    private String zKasseId;

    private String zErstellung;

    /**
     * Boxed, so an unset value stays null, and unboxing that null into a long throws
     * NullPointerException.
     */
    private Long zNr;

    private String bonId;

    private String posZeile;

    private String ziArtNr;

    private String ziGtin;

    private String ziName;

    private String ziWarengrId;

    private String ziWarengr;

    /**
     * ziMenge, ziFaktor and the three ziBasispreis fields are Double, so null means not set while
     * 0.0 is a real value.
     */
    private Double ziMenge;

    private Double ziFaktor;

    private String ziEinheit;

    /**
     * Integer rather than int, so it stays null until setZiUstSchluessel is called.
     */
    private Integer ziUstSchluessel;

    private Double ziBasispreisBrutto;

    private Double ziBasispreisNetto;

    private Double ziBasispreisUst;

    /**
     * The order here is the order getSortTable hands out, the columns of subitems.csv in index.xml.
     * These are plain strings, so renaming a field does not change them.
     */
    private static String[] sortTable = {
        "zKasseId", "zErstellung", "zNr", "bonId", "posZeile", "ziArtNr", "ziGtin", "ziName", "ziWarengrId", "ziWarengr",
        "ziMenge", "ziFaktor", "ziEinheit", "ziUstSchluessel", "ziBasispreisBrutto", "ziBasispreisNetto", "ziBasispreisUst"
    };

    /**
     * Returns the static array itself, so every caller shares one instance and sees any element
     * written into it; of its 17 entries, ziMenge is at index 10 and ziBasispreisUst at index 16.
     */
    public static String[] getSortTable() {
        return BonposZusatzinfo.sortTable;
    }

    /**
     * Builds a new empty map on each call, so a caller may add entries without touching later
     * results, and a get for any column, such as ziMenge, returns null.
     */
    public static HashMap<String, FormatToString> provideFormatList() {
        return new HashMap<>();
    }

    public String getzKasseId() {
        return this.zKasseId;
    }

    public void setzKasseId(String zKasseId) {
        this.zKasseId = zKasseId;
    }

    public String getzErstellung() {
        return this.zErstellung;
    }

    public void setzErstellung(String zErstellung) {
        this.zErstellung = zErstellung;
    }

    public Long getzNr() {
        return this.zNr;
    }

    public void setzNr(Long zNr) {
        this.zNr = zNr;
    }

    public String getBonId() {
        return this.bonId;
    }

    public void setBonId(String bonId) {
        this.bonId = bonId;
    }

    public String getPosZeile() {
        return this.posZeile;
    }

    public void setPosZeile(String posZeile) {
        this.posZeile = posZeile;
    }

    public String getZiArtNr() {
        return this.ziArtNr;
    }

    public void setZiArtNr(String ziArtNr) {
        this.ziArtNr = ziArtNr;
    }

    public String getZiGtin() {
        return this.ziGtin;
    }

    public void setZiGtin(String ziGtin) {
        this.ziGtin = ziGtin;
    }

    public String getZiName() {
        return this.ziName;
    }

    public void setZiName(String ziName) {
        this.ziName = ziName;
    }

    public String getZiWarengrId() {
        return this.ziWarengrId;
    }

    public void setZiWarengrId(String ziWarengrId) {
        this.ziWarengrId = ziWarengrId;
    }

    public String getZiWarengr() {
        return this.ziWarengr;
    }

    public void setZiWarengr(String ziWarengr) {
        this.ziWarengr = ziWarengr;
    }

    public Double getZiMenge() {
        return this.ziMenge;
    }

    public void setZiMenge(Double ziMenge) {
        this.ziMenge = ziMenge;
    }

    public Double getZiFaktor() {
        return this.ziFaktor;
    }

    public void setZiFaktor(Double ziFaktor) {
        this.ziFaktor = ziFaktor;
    }

    public String getZiEinheit() {
        return this.ziEinheit;
    }

    public void setZiEinheit(String ziEinheit) {
        this.ziEinheit = ziEinheit;
    }

    public Integer getZiUstSchluessel() {
        return this.ziUstSchluessel;
    }

    public void setZiUstSchluessel(Integer ziUstSchluessel) {
        this.ziUstSchluessel = ziUstSchluessel;
    }

    public Double getZiBasispreisBrutto() {
        return this.ziBasispreisBrutto;
    }

    public void setZiBasispreisBrutto(Double ziBasispreisBrutto) {
        this.ziBasispreisBrutto = ziBasispreisBrutto;
    }

    public Double getZiBasispreisNetto() {
        return this.ziBasispreisNetto;
    }

    public void setZiBasispreisNetto(Double ziBasispreisNetto) {
        this.ziBasispreisNetto = ziBasispreisNetto;
    }

    public Double getZiBasispreisUst() {
        return this.ziBasispreisUst;
    }

    public void setZiBasispreisUst(Double ziBasispreisUst) {
        this.ziBasispreisUst = ziBasispreisUst;
    }
}
