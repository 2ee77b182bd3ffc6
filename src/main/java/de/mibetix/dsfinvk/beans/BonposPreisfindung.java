/*
 * Holds one row of ten properties for a single line: the four shared key properties, posZeile, a
 * typ text, an Integer ustSchluessel and three Double amounts. getSortTable gives them in
 * declaration order and provideFormatList returns an empty map. Every setter stores its argument
 * as is, so pfBrutto, pfNetto and pfUst are not derived from one another here.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class BonposPreisfindung {

    private String    zKasseId;

    private String    zErstellung;

    private Long      zNr;

    private String    bonId;

    private String    posZeile;

    /**
     * Free text; no fixed set of allowed values is defined or checked in this class.
     */
    private String    typ;

    /**
     * Boxed Integer like ustSchluessel in BonkopfUst and BonposUst, so it may be null.
     */
    private Integer   ustSchluessel;

    private Double    pfBrutto;

    private Double    pfNetto;

    private Double    pfUst;

    /**
     * Ten names in declaration order, ending with the three amounts.
     */
    private static String[] sortTable = {

                          "zKasseId",

                          "zErstellung",

                          "zNr",

                          "bonId",

                          "posZeile",

                          "typ",

                          "ustSchluessel",

                          "pfBrutto",

                          "pfNetto",

                          "pfUst",

                                      };


    public static String[] getSortTable() {

        return sortTable;

    }


    /**
     * Returns an empty new map, so none of the three amounts gets a formatter from it.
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


    public String getTyp() {

        return this.typ;

    }


    public void setTyp(String typ) {

        this.typ = typ;

    }


    public Integer getUstSchluessel() {

        return this.ustSchluessel;

    }


    public void setUstSchluessel(Integer ustSchluessel) {

        this.ustSchluessel = ustSchluessel;

    }


    public Double getPfBrutto() {

        return this.pfBrutto;

    }


    public void setPfBrutto(Double pfBrutto) {

        this.pfBrutto = pfBrutto;

    }


    public Double getPfNetto() {

        return this.pfNetto;

    }


    public void setPfNetto(Double pfNetto) {

        this.pfNetto = pfNetto;

    }


    public Double getPfUst() {

        return this.pfUst;

    }


    /**
     * Stores the value without recomputing pfBrutto or pfNetto.
     */
    public void setPfUst(Double pfUst) {

        this.pfUst = pfUst;

    }

}
