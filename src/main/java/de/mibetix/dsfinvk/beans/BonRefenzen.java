/*
 * Holds one row of eleven private properties, each read and written through its own get/set pair,
 * plus two static helpers that describe those properties. getSortTable lists the property names in
 * declaration order, and provideFormatList maps selected names to FormatToString objects built by
 * FormatFactory. Both helpers key on strings that match the field names exactly, so renaming a
 * field means changing its accessors, its sortTable entry and any format key together.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatFactory;
import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class BonRefenzen {

    private String    zKasseId;

    private String    zErstellung;

    /**
     * Boxed Long, so the value stays null until setzNr is called instead of defaulting to zero
     * like a primitive.
     */
    private Long      zNr;

    private String    bonId;

    private String    posZeile;

    private String    refTyp;

    private String    refName;

    private String    refDatum;

    private String    refZKasseId;

    private Long      refZNr;

    private String    refBonId;

    /**
     * Holds all eleven field names in declaration order; the trailing comma is legal in a Java
     * array initializer and adds no element.
     */
    private static String[] sortTable = {

                          "zKasseId",

                          "zErstellung",

                          "zNr",

                          "bonId",

                          "posZeile",

                          "refTyp",

                          "refName",

                          "refDatum",

                          "refZKasseId",

                          "refZNr",

                          "refBonId",

                                      };


    /**
     * Returns the static array itself, not a copy, so a change a caller makes to an element is
     * seen by every later caller.
     */
    public static String[] getSortTable() {

        return sortTable;

    }


    /**
     * Builds a new map on each call, so callers may change it freely; only refTyp gets an entry,
     * and every other property has none.
     */
    public static HashMap<String, FormatToString> provideFormatList() {

        HashMap<String, FormatToString> list = new HashMap<String, FormatToString>();

        list.put("refTyp", FormatFactory.createStringFormat(20));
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


    public String getRefTyp() {

        return this.refTyp;

    }


    public void setRefTyp(String refTyp) {

        this.refTyp = refTyp;

    }


    public String getRefName() {

        return this.refName;

    }


    public void setRefName(String refName) {

        this.refName = refName;

    }


    public String getRefDatum() {

        return this.refDatum;

    }


    public void setRefDatum(String refDatum) {

        this.refDatum = refDatum;

    }


    public String getRefZKasseId() {

        return this.refZKasseId;

    }


    public void setRefZKasseId(String refZKasseId) {

        this.refZKasseId = refZKasseId;

    }


    public Long getRefZNr() {

        return this.refZNr;

    }


    public void setRefZNr(Long refZNr) {

        this.refZNr = refZNr;

    }


    public String getRefBonId() {

        return this.refBonId;

    }


    public void setRefBonId(String refBonId) {

        this.refBonId = refBonId;

    }

}
