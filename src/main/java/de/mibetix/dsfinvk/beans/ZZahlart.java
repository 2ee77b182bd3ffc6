/*
 * Holds one six-column row for CSV export by CSVSerializer; sortTable fixes the columns and their
 * order, and provideFormatList supplies formatters for two of them.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatFactory;
import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class ZZahlart {
    private String zKasseId;
    private String zErstellung;
    private Long zNr;
    private String zahlartTyp;
    private String zahlartName;
    private Double zZahlartBetrag;

    /**
     * Each entry pairs with a getter case-insensitively, as getzZahlartBetrag matches
     * zZahlartBetrag, and gives the header Z_ZAHLART_BETRAG.
     */
    private static String[] sortTable = {
            "zKasseId"
            , "zErstellung"
            , "zNr"
            , "zahlartTyp"
            , "zahlartName"
            , "zZahlartBetrag"
    };

    /**
     * Returns the static array itself, so changes by a caller affect every later export.
     */
    public static String[] getSortTable() {
        return sortTable;
    }

    /**
     * The amount is written with two decimals and a comma, so 7.333 becomes 7,33; zahlartName is
     * cut to 60 characters, while zahlartTyp has no formatter and is written in full.
     */
    public static HashMap<String, FormatToString> provideFormatList() {
        HashMap<String, FormatToString> list = new HashMap<>();
        list.put("zZahlartBetrag", FormatFactory.createDouble2Format());
        list.put("zahlartName", FormatFactory.createStringFormat(60));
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

    public String getZahlartTyp() {
        return zahlartTyp;
    }

    public void setZahlartTyp(String zahlartTyp) {
        this.zahlartTyp = zahlartTyp;
    }

    public String getZahlartName() {
        return zahlartName;
    }

    public void setZahlartName(String zahlartName) {
        this.zahlartName = zahlartName;
    }

    public Double getzZahlartBetrag() {
        return zZahlartBetrag;
    }

    public void setzZahlartBetrag(Double zZahlartBetrag) {
        this.zZahlartBetrag = zZahlartBetrag;
    }

}
