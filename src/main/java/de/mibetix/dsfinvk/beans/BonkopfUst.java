/*
 * Holds one row of eight properties: the four shared key properties, an Integer ustSchluessel and
 * three Double amounts. Apart from its get/set pairs it offers only getSortTable and
 * provideFormatList, and the second returns an empty map. Nothing here computes one amount from
 * the others, so the caller has to supply all three.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class BonkopfUst {

    private String    zKasseId;

    private String    zErstellung;

    private Long      zNr;

    private String    bonId;

    /**
     * Boxed Integer, so it may be null; no range of allowed keys is checked here.
     */
    private Integer   ustSchluessel;

    /**
     * Set on its own through setBonBrutto; nothing links it to bonNetto and bonUst or checks that
     * they add up.
     */
    private Double    bonBrutto;

    private Double    bonNetto;

    private Double    bonUst;

    /**
     * Eight names in declaration order, keys first and the three amounts last.
     */
    private static String[] sortTable = {

                          "zKasseId",

                          "zErstellung",

                          "zNr",

                          "bonId",

                          "ustSchluessel",

                          "bonBrutto",

                          "bonNetto",

                          "bonUst",

                                      };


    public static String[] getSortTable() {

        return sortTable;

    }


    /**
     * Returns a fresh empty map, so none of the three Double amounts gets a formatter from it,
     * unlike umsBrutto in Bonkopf.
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


    public Integer getUstSchluessel() {

        return this.ustSchluessel;

    }


    public void setUstSchluessel(Integer ustSchluessel) {

        this.ustSchluessel = ustSchluessel;

    }


    public Double getBonBrutto() {

        return this.bonBrutto;

    }


    public void setBonBrutto(Double bonBrutto) {

        this.bonBrutto = bonBrutto;

    }


    public Double getBonNetto() {

        return this.bonNetto;

    }


    public void setBonNetto(Double bonNetto) {

        this.bonNetto = bonNetto;

    }


    public Double getBonUst() {

        return this.bonUst;

    }


    /**
     * Stores the tax amount unchanged; it is not recomputed when bonBrutto or bonNetto change.
     */
    public void setBonUst(Double bonUst) {

        this.bonUst = bonUst;

    }

}
