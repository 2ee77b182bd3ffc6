/*
 * Holds one row of six nullable fields with plain accessors, plus a six-entry column order and a
 * format map that sets formats for ustSatz and ustBeschr only.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatFactory;
import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class StammUst {

    private String zKasseId;

    private String zErstellung;

    private Long zNr;

    private Integer ustSchluessel;

    /**
     * Double, so null stays apart from a rate of 0.0.
     */
    private Double ustSatz;

    private String ustBeschr;

    /**
     * Index 0 is zKasseId and index 5 is ustBeschr; ustSatz at index 4 is the one column given
     * createDouble2Format.
     */
    private static String[] sortTable = {"zKasseId", "zErstellung", "zNr", "ustSchluessel", "ustSatz", "ustBeschr"};

    /**
     * Returns the shared array, not a copy.
     */
    public static String[] getSortTable() {
        return StammUst.sortTable;
    }

    /**
     * Makes a new map on each call; ustBeschr maps to createStringFormat(55), and a get for
     * ustSchluessel returns null.
     */
    public static HashMap<String, FormatToString> provideFormatList() {
        HashMap<String, FormatToString> list = new HashMap<>();
        list.put("ustSatz", FormatFactory.createDouble2Format());
        list.put("ustBeschr", FormatFactory.createStringFormat(55));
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

    public Integer getUstSchluessel() {
        return this.ustSchluessel;
    }

    public void setUstSchluessel(Integer ustSchluessel) {
        this.ustSchluessel = ustSchluessel;
    }

    public Double getUstSatz() {
        return this.ustSatz;
    }

    public void setUstSatz(Double ustSatz) {
        this.ustSatz = ustSatz;
    }

    public String getUstBeschr() {
        return this.ustBeschr;
    }

    public void setUstBeschr(String ustBeschr) {
        this.ustBeschr = ustBeschr;
    }

}
