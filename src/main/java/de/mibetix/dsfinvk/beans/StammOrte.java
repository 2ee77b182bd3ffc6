/*
 * Holds one row of nine nullable String and Long fields with plain accessors, plus a static
 * nine-entry column order and a format map that gives three of those columns a string format.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatFactory;
import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class StammOrte {

    private String zKasseId;

    private String zErstellung;

    /**
     * Long wrapper, so it stays null until setzNr is called.
     */
    private Long zNr;

    private String locName;

    private String locStrasse;

    private String locPlz;

    private String locOrt;

    private String locLand;

    private String locUstid;

    /**
     * Nine names in row order, from zKasseId at index 0 to locUstid at index 8, with locOrt at
     * index 6.
     */
    private static String[] sortTable = {
        "zKasseId",
        "zErstellung",
        "zNr",
        "locName",
        "locStrasse",
        "locPlz",
        "locOrt",
        "locLand",
        "locUstid"
    };

    /**
     * Returns the shared static array, not a copy, so a write into it is seen by every caller.
     */
    public static String[] getSortTable() {
        return StammOrte.sortTable;
    }

    /**
     * Builds a new map on every call with three keys: locLand gets createStringFormat(3), locOrt
     * createStringFormat(62) and locStrasse createStringFormat(60), while locName, locPlz and
     * locUstid have no entry, so get returns null for them.
     */
    public static HashMap<String, FormatToString> provideFormatList() {
        HashMap<String, FormatToString> list = new HashMap<>();
        list.put("locLand", FormatFactory.createStringFormat(3));
        list.put("locOrt", FormatFactory.createStringFormat(62));
        list.put("locStrasse", FormatFactory.createStringFormat(60));
        return list;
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

    public String getLocName() {
        return this.locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public String getLocStrasse() {
        return this.locStrasse;
    }

    public void setLocStrasse(String locStrasse) {
        this.locStrasse = locStrasse;
    }

    public String getLocPlz() {
        return this.locPlz;
    }

    public void setLocPlz(String locPlz) {
        this.locPlz = locPlz;
    }

    public String getLocOrt() {
        return this.locOrt;
    }

    public void setLocOrt(String locOrt) {
        this.locOrt = locOrt;
    }

    public String getLocLand() {
        return this.locLand;
    }

    public void setLocLand(String locLand) {
        this.locLand = locLand;
    }

    public String getLocUstid() {
        return this.locUstid;
    }

    public void setLocUstid(String locUstid) {
        this.locUstid = locUstid;
    }
}
