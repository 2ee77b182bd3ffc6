/*
 * Holds one row of nine properties for a single line: the four shared key properties, posZeile, an
 * Integer ustSchluessel and three Double amounts. Its layout matches BonkopfUst with posZeile
 * added and the amount properties named with pos instead of bon. Beyond the get/set pairs it
 * offers only getSortTable and an empty provideFormatList.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class BonposUst {

    private String    zKasseId;

    private String    zErstellung;

    private Long      zNr;

    private String    bonId;

    /**
     * String like the posZeile fields in BonRefenzen, Bonpos and BonposPreisfindung.
     */
    private String    posZeile;

    private Integer   ustSchluessel;

    private Double    posBrutto;

    private Double    posNetto;

    private Double    posUst;

    /**
     * Nine names in field order; posZeile sits between bonId and ustSchluessel.
     */
    private static String[] sortTable = {

                          "zKasseId",

                          "zErstellung",

                          "zNr",

                          "bonId",

                          "posZeile",

                          "ustSchluessel",

                          "posBrutto",

                          "posNetto",

                          "posUst",

                                      };


    public static String[] getSortTable() {

        return sortTable;

    }


    /**
     * Each call returns a new empty map, so the amounts get no formatter from it.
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


    public String getPosZeile() {

        return this.posZeile;

    }


    public void setPosZeile(String posZeile) {

        this.posZeile = posZeile;

    }


    public Integer getUstSchluessel() {

        return this.ustSchluessel;

    }


    public void setUstSchluessel(Integer ustSchluessel) {

        this.ustSchluessel = ustSchluessel;

    }


    public Double getPosBrutto() {

        return this.posBrutto;

    }


    public void setPosBrutto(Double posBrutto) {

        this.posBrutto = posBrutto;

    }


    public Double getPosNetto() {

        return this.posNetto;

    }


    public void setPosNetto(Double posNetto) {

        this.posNetto = posNetto;

    }


    public Double getPosUst() {

        return this.posUst;

    }


    /**
     * Set independently; nothing checks that posBrutto equals posNetto plus posUst.
     */
    public void setPosUst(Double posUst) {

        this.posUst = posUst;

    }

}
