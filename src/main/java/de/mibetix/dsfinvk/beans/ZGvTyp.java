/*
 * Holds one row for CSV export by CSVSerializer, pairing fields and getters with a static column
 * order and a per-column formatter map like the other export rows. Only gvTyp has a formatter, so
 * the three Double amounts fall back to the serializer's default number format.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatFactory;
import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class ZGvTyp {
    private String zKasseId;
    private String zErstellung;
    private Long zNr;

    private String gvTyp;
    private String gvName;
    private String agenturId;
    private String ustSchluessel;
    private Double zUmsBrutto;
    private Double zUmsNetto;
    private Double zUst;

    /**
     * Column order and header source: gvName becomes GV_NAME and zUmsBrutto becomes Z_UMS_BRUTTO;
     * each entry has a getter whose lower-cased name after get equals the lower-cased entry.
     */
    private static String[] sortTable = {
            "zKasseId"

            , "zErstellung"
            , "zNr"

            , "gvTyp"
            , "gvName"

            , "agenturId"
            , "ustSchluessel"
            , "zUmsBrutto"

            , "zUmsNetto"
            , "zUst"
    };

    /**
     * Returns the shared static array, so edits by a caller reorder every later export.
     */
    public static String[] getSortTable() {
        return sortTable;
    }

    /**
     * Only gvTyp is limited, to its first 30 characters; without a formatter, a zUmsBrutto of 19.0
     * is written by the serializer default as 19,00000.
     */
    public static HashMap<String, FormatToString> provideFormatList() {
        HashMap<String, FormatToString> list = new HashMap<>();
        list.put("gvTyp", FormatFactory.createStringFormat(30));
        return list;
    }

    public String getzKasseId() {
        return zKasseId;
    }

    public void setzKasseId(String zKasseId) {
        this.zKasseId = zKasseId;
    }

    public String getzErstellung() {
        return zErstellung;
    }

    public void setzErstellung(String zErstellung) {
        this.zErstellung = zErstellung;
    }

    public Long getzNr() {
        return zNr;
    }

    public void setzNr(Long zNr) {
        this.zNr = zNr;
    }

    public String getGvTyp() {
        return gvTyp;
    }

    public void setGvTyp(String gvTyp) {
        this.gvTyp = gvTyp;
    }

    public String getGvName() {
        return gvName;
    }

    public void setGvName(String gvName) {
        this.gvName = gvName;
    }

    public String getAgenturId() {
        return agenturId;
    }

    public void setAgenturId(String agenturId) {
        this.agenturId = agenturId;
    }

    public String getUstSchluessel() {
        return ustSchluessel;
    }

    public void setUstSchluessel(String ustSchluessel) {
        this.ustSchluessel = ustSchluessel;
    }

    public Double getzUmsBrutto() {
        return zUmsBrutto;
    }

    public void setzUmsBrutto(Double zUmsBrutto) {
        this.zUmsBrutto = zUmsBrutto;
    }

    public Double getzUmsNetto() {
        return zUmsNetto;
    }

    public void setzUmsNetto(Double zUmsNetto) {
        this.zUmsNetto = zUmsNetto;
    }

    public Double getzUst() {
        return zUst;
    }

    public void setzUst(Double zUst) {
        this.zUst = zUst;
    }
}
