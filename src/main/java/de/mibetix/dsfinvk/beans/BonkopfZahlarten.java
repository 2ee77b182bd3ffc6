/*
 * Holds one row of nine properties describing a single payment: the four shared key properties,
 * type and name, a code, and two Double amounts. provideFormatList gives four of them formatters,
 * including both amounts, and getSortTable lists all nine in declaration order. Each setter stores
 * its argument as is, so the two amounts are not converted into one another here and have to be
 * set separately.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatFactory;
import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class BonkopfZahlarten {

    private String    zKasseId;

    private String    zErstellung;

    private Long      zNr;

    private String    bonId;

    private String    zahlartTyp;

    private String    zahlartName;

    private String    zahlwaehCode;

    /**
     * Set independently of basiswaehBetrag; no exchange rate or conversion is applied in this
     * class.
     */
    private Double    zahlwaehBetrag;

    private Double    basiswaehBetrag;

    /**
     * Nine names matching the field declarations one to one and in the same order.
     */
    private static String[] sortTable = {

                          "zKasseId",

                          "zErstellung",

                          "zNr",

                          "bonId",

                          "zahlartTyp",

                          "zahlartName",

                          "zahlwaehCode",

                          "zahlwaehBetrag",

                          "basiswaehBetrag",

                                      };


    public static String[] getSortTable() {

        return sortTable;

    }


    /**
     * New map per call with four entries; zahlartTyp is not in it, so it gets no formatter from
     * this map.
     */
    public static HashMap<String, FormatToString> provideFormatList() {

        HashMap<String, FormatToString> list = new HashMap<String, FormatToString>();

        list.put("zahlartName", FormatFactory.createStringFormat(60));
        // Built with the argument 3; the value set through setZahlwaehCode is not checked against
        // that.
        list.put("zahlwaehCode", FormatFactory.createStringFormat(3));
        // Both amounts get the same createDouble2Format formatter, each as its own instance from a
        // separate call.
        list.put("zahlwaehBetrag", FormatFactory.createDouble2Format());
        list.put("basiswaehBetrag", FormatFactory.createDouble2Format());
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


    public String getZahlartTyp() {

        return this.zahlartTyp;

    }


    public void setZahlartTyp(String zahlartTyp) {

        this.zahlartTyp = zahlartTyp;

    }


    public String getZahlartName() {

        return this.zahlartName;

    }


    public void setZahlartName(String zahlartName) {

        this.zahlartName = zahlartName;

    }


    public String getZahlwaehCode() {

        return this.zahlwaehCode;

    }


    public void setZahlwaehCode(String zahlwaehCode) {

        this.zahlwaehCode = zahlwaehCode;

    }


    public Double getZahlwaehBetrag() {

        return this.zahlwaehBetrag;

    }


    public void setZahlwaehBetrag(Double zahlwaehBetrag) {

        this.zahlwaehBetrag = zahlwaehBetrag;

    }


    public Double getBasiswaehBetrag() {

        return this.basiswaehBetrag;

    }


    /**
     * Accepts null, so a payment row can carry zahlwaehBetrag without this value.
     */
    public void setBasiswaehBetrag(Double basiswaehBetrag) {

        this.basiswaehBetrag = basiswaehBetrag;

    }

}
