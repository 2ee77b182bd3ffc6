/*
 * Holds one row of five properties: the four key properties shared with Bonkopf plus
 * abrechnungskreis. It has the same static pair of helpers as the other row classes, but none of
 * its properties has a format entry.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class BonkopfAbrKreis {

    private String    zKasseId;

    private String    zErstellung;

    private Long      zNr;

    private String    bonId;

    private String    abrechnungskreis;

    /**
     * Five names in declaration order, the key properties first and abrechnungskreis last.
     */
    private static String[] sortTable = {

                          "zKasseId",

                          "zErstellung",

                          "zNr",

                          "bonId",

                          "abrechnungskreis",

                                      };


    public static String[] getSortTable() {

        return sortTable;

    }


    /**
     * Always returns a new, empty map, since none of the five properties gets a formatter.
     */
    public static HashMap<String, FormatToString> provideFormatList() {

        return new HashMap<String, FormatToString>();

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


    public String getAbrechnungskreis() {

        return this.abrechnungskreis;

    }


    /**
     * Stores the value as given; null and empty strings are not rejected.
     */
    public void setAbrechnungskreis(String abrechnungskreis) {

        this.abrechnungskreis = abrechnungskreis;

    }

}
