/*
 * Carries the values of one cash register master row and describes how they are written through
 * two static tables. getSortTable gives the column order by field name, and provideFormatList
 * gives a format per field name. Both tables name fields by strings, so a renamed field must also
 * be renamed in them to stay matched.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatFactory;
import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

/**
 * Plain holder for one row of cashregister.csv. The export sets the key, serial number and base
 * currency; brand, model, software and keineUstZuordnung stay empty.
 */
public class StammKassen {

    private String zKasseId;

    private String zErstellung;

    private Long zNr;

    private String kasseBrand;

    private String kasseModell;

    private String kasseSeriennr;

    private String kasseSwBrand;

    private String kasseSwVersion;

    private String kasseBasiswaehCode;

    private String keineUstZuordnung;

    /**
     * Lists all ten field names in declaration order; the position of a name is its place in the
     * order returned by getSortTable.
     */
    private static String[] sortTable = {
        "zKasseId",
        "zErstellung",
        "zNr",
        "kasseBrand",
        "kasseModell",
        "kasseSeriennr",
        "kasseSwBrand",
        "kasseSwVersion",
        "kasseBasiswaehCode",
        "keineUstZuordnung"
    };

    /**
     * Returns the shared static array itself, not a copy, so a caller that writes into it changes
     * the order for every later caller.
     */
    public static String[] getSortTable() {
        return StammKassen.sortTable;
    }

    /**
     * Builds a fresh map on each call, so a caller may change it freely. zKasseId, zErstellung and
     * zNr get no entry. That leaves seven of the ten fields with a string format, each created
     * with the number passed here.
     */
    public static HashMap<String, FormatToString> provideFormatList() {
        HashMap<String, FormatToString> list = new HashMap<>();
        list.put("kasseBrand", FormatFactory.createStringFormat(50));
        list.put("kasseModell", FormatFactory.createStringFormat(50));
        list.put("kasseSeriennr", FormatFactory.createStringFormat(70));
        list.put("kasseSwBrand", FormatFactory.createStringFormat(50));
        list.put("kasseSwVersion", FormatFactory.createStringFormat(50));
        list.put("kasseBasiswaehCode", FormatFactory.createStringFormat(3));
        list.put("keineUstZuordnung", FormatFactory.createStringFormat(1));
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

    /**
     * Brand, model, software brand and version, and keineUstZuordnung have getters but no setters,
     * so nothing in this class gives them a value.
     */
    public String getKasseBrand() {
        return this.kasseBrand;
    }

    public String getKasseModell() {
        return this.kasseModell;
    }

    public String getKasseSeriennr() {
        return this.kasseSeriennr;
    }

    public void setKasseSeriennr(String kasseSeriennr) {
        this.kasseSeriennr = kasseSeriennr;
    }

    public String getKasseSwBrand() {
        return this.kasseSwBrand;
    }

    public String getKasseSwVersion() {
        return this.kasseSwVersion;
    }

    public String getKasseBasiswaehCode() {
        return this.kasseBasiswaehCode;
    }

    public void setKasseBasiswaehCode(String kasseBasiswaehCode) {
        this.kasseBasiswaehCode = kasseBasiswaehCode;
    }

    public String getKeineUstZuordnung() {
        return this.keineUstZuordnung;
    }

}
