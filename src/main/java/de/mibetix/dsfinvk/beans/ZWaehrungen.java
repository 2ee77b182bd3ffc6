/*
 * Holds one five-column row for CSV export by CSVSerializer, with the column order in sortTable
 * and the per-column formatters in provideFormatList.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatFactory;
import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class ZWaehrungen {
    private String zKasseId;
    private String zErstellung;
    private Long zNr;
    private String zahlartWaeh;
    private Double zahlartBetragWaeh;

    /**
     * Yields the headers Z_KASSE_ID, Z_ERSTELLUNG, Z_NR, ZAHLART_WAEH and ZAHLART_BETRAG_WAEH, in
     * this order.
     */
    private static String[] sortTable = {
            "zKasseId"

            , "zErstellung"
            , "zNr"

            , "zahlartWaeh"
            , "zahlartBetragWaeh"
    };

    /**
     * Returns the static array itself rather than a copy.
     */
    public static String[] getSortTable() {
        return sortTable;
    }

    /**
     * The amount uses a German-locale two-decimal pattern, so 10.5 becomes 10,50; zahlartWaeh
     * keeps at most its first 3 characters.
     */
    public static HashMap<String, FormatToString> provideFormatList() {
        HashMap<String, FormatToString> list = new HashMap<>();
        list.put("zahlartBetragWaeh", FormatFactory.createDouble2Format());
        list.put("zahlartWaeh", FormatFactory.createStringFormat(3));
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

    public String getZahlartWaeh() {
        return zahlartWaeh;
    }

    public void setZahlartWaeh(String zahlartWaeh) {
        this.zahlartWaeh = zahlartWaeh;
    }

    public Double getZahlartBetragWaeh() {
        return zahlartBetragWaeh;
    }

    public void setZahlartBetragWaeh(Double zahlartBetragWaeh) {
        this.zahlartBetragWaeh = zahlartBetragWaeh;
    }
}
