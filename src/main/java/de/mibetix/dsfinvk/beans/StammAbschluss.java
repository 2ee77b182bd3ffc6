/*
 * Holds one row of sixteen nullable fields with plain accessors, together with a fixed column
 * order and a per-column format map that callers look up by field name. Only four columns get a
 * format entry, and the other twelve have no key, so HashMap.get returns null for them. The two
 * zSe fields are the only Double fields and both receive the format from createDouble2Format,
 * while land and strasse each get a string format with its own length argument.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatFactory;
import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class StammAbschluss {

    private String zKasseId;

    private String zErstellung;

    /**
     * Long, not long, so it reads null until setzNr is called.
     */
    private Long zNr;

    private String zBuchungstag;

    private String taxonomieVersion;

    private String zStartId;

    private String zEndId;

    private String name;

    private String strasse;

    private String plz;

    private String ort;

    private String land;

    private String stnr;

    private String ustid;

    /**
     * Kept as Double, so null stays distinct from a total of 0.0.
     */
    private Double zSeZahlungen;

    private Double zSeBarZahlungen;

    /**
     * Sixteen names, from zKasseId at index 0 to zSeBarZahlungen at index 15; they use the same
     * spelling as the keys in provideFormatList, such as land at index 11.
     */
    private static String[] sortTable = {
        "zKasseId",
        "zErstellung",
        "zNr",
        "zBuchungstag",
        "taxonomieVersion",
        "zStartId",
        "zEndId",
        "name",
        "strasse",
        "plz",
        "ort",
        "land",
        "stnr",
        "ustid",
        "zSeZahlungen",
        "zSeBarZahlungen"
    };

    /**
     * Hands out the shared static array rather than a copy, so any element a caller overwrites
     * changes the order for every later caller.
     */
    public static String[] getSortTable() {
        return StammAbschluss.sortTable;
    }

    /**
     * Creates a fresh map on each call: land maps to the result of createStringFormat(3) and
     * strasse to createStringFormat(60), while a lookup of plz returns null because no entry is
     * added for it.
     */
    public static HashMap<String, FormatToString> provideFormatList() {
        HashMap<String, FormatToString> list = new HashMap<>();
        list.put("land", FormatFactory.createStringFormat(3));
        list.put("strasse", FormatFactory.createStringFormat(60));
        list.put("zSeZahlungen", FormatFactory.createDouble2Format());
        list.put("zSeBarZahlungen", FormatFactory.createDouble2Format());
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

    public String getzBuchungstag() {
        return this.zBuchungstag;
    }

    public void setzBuchungstag(String zBuchungstag) {
        this.zBuchungstag = zBuchungstag;
    }

    public String getTaxonomieVersion() {
        return this.taxonomieVersion;
    }

    public void setTaxonomieVersion(String taxonomieVersion) {
        this.taxonomieVersion = taxonomieVersion;
    }

    public String getzStartId() {
        return this.zStartId;
    }

    public void setzStartId(String zStartId) {
        this.zStartId = zStartId;
    }

    public String getzEndId() {
        return this.zEndId;
    }

    public void setzEndId(String zEndId) {
        this.zEndId = zEndId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStrasse() {
        return this.strasse;
    }

    public void setStrasse(String strasse) {
        this.strasse = strasse;
    }

    public String getPlz() {
        return this.plz;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public String getOrt() {
        return this.ort;
    }

    public void setOrt(String ort) {
        this.ort = ort;
    }

    public String getLand() {
        return this.land;
    }

    public void setLand(String land) {
        this.land = land;
    }

    public String getStnr() {
        return this.stnr;
    }

    public void setStnr(String stnr) {
        this.stnr = stnr;
    }

    public String getUstid() {
        return this.ustid;
    }

    public void setUstid(String ustid) {
        this.ustid = ustid;
    }

    public Double getzSeZahlungen() {
        return this.zSeZahlungen;
    }

    public void setzSeZahlungen(Double zSeZahlungen) {
        this.zSeZahlungen = zSeZahlungen;
    }

    public Double getzSeBarZahlungen() {
        return this.zSeBarZahlungen;
    }

    public void setzSeBarZahlungen(Double zSeBarZahlungen) {
        this.zSeBarZahlungen = zSeBarZahlungen;
    }
}
