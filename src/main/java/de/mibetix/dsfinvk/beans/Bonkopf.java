/*
 * Holds one row of twenty-three private properties with a get/set pair each, led by the same four
 * key properties as BonRefenzen: zKasseId, zErstellung, zNr and bonId. getSortTable gives the
 * names in declaration order, and provideFormatList attaches FormatFactory formatters to six of
 * them by name. No method here checks, converts or derives a value; each setter stores exactly
 * what it is given, null included, so any validation has to happen before the setters are called.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatFactory;
import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class Bonkopf {

    private String    zKasseId;

    private String    zErstellung;

    private Long      zNr;

    private String    bonId;

    private String    bonNr;

    /**
     * Plain String, so the setter takes any text; BonTyp.Beleg is one value that can be passed,
     * but nothing here enforces it.
     */
    private String    bonTyp;

    private String    bonName;

    private String    terminalId;

    /**
     * Kept as a String rather than a boolean, and its format entry is built with the argument 1.
     */
    private String    bonStorno;

    /**
     * Stored as text, as is bonEnde; nothing here parses either value or checks that the start
     * comes before the end.
     */
    private String    bonStart;

    private String    bonEnde;

    private String    bedienerId;

    private String    bedienerName;

    /**
     * Boxed Double, so it can be null, and it is the only numeric property here besides zNr.
     */
    private Double    umsBrutto;

    private String    kundenName;

    private String    kundeId;

    private String    kundeTyp;

    private String    kundeStrasse;

    private String    kundePlz;

    private String    kundeOrt;

    private String    kundeLand;

    private String    kundeUstid;

    private String    bonNotiz;

    /**
     * Same order as the field declarations; a property added to the class needs its name added
     * here too, or it is absent from this list.
     */
    private static String[] sortTable = {

                          "zKasseId",

                          "zErstellung",

                          "zNr",

                          "bonId",

                          "bonNr",

                          "bonTyp",

                          "bonName",

                          "terminalId",

                          "bonStorno",

                          "bonStart",

                          "bonEnde",

                          "bedienerId",

                          "bedienerName",

                          "umsBrutto",

                          "kundenName",

                          "kundeId",

                          "kundeTyp",

                          "kundeStrasse",

                          "kundePlz",

                          "kundeOrt",

                          "kundeLand",

                          "kundeUstid",

                          "bonNotiz",

                                      };


    /**
     * Hands out the shared static array, so callers must not write into it.
     */
    public static String[] getSortTable() {

        return sortTable;

    }


    /**
     * A new map is built on every call; properties without an entry, such as bonNotiz or
     * kundeUstid, get no formatter from this map.
     */
    public static HashMap<String, FormatToString> provideFormatList() {

        HashMap<String, FormatToString> list = new HashMap<String, FormatToString>();

        list.put("bonStorno", FormatFactory.createStringFormat(1));
        list.put("bedienerId", FormatFactory.createStringFormat(50));
        list.put("bedienerName", FormatFactory.createStringFormat(50));
        list.put("kundeId", FormatFactory.createStringFormat(50));
        // The key is spelled kundenName, with the n that kundeId lacks, because it has to match
        // the field name exactly.
        list.put("kundenName", FormatFactory.createStringFormat(50));
        // The only non-string formatter in this map, created by createDouble2Format instead of
        // createStringFormat.
        list.put("umsBrutto", FormatFactory.createDouble2Format());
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


    public String getBonNr() {

        return this.bonNr;

    }


    public void setBonNr(String bonNr) {

        this.bonNr = bonNr;

    }


    public String getBonTyp() {

        return this.bonTyp;

    }


    /**
     * Stores the argument unchanged; no check ties it to the constants in BonTyp.
     */
    public void setBonTyp(String bonTyp) {

        this.bonTyp = bonTyp;

    }


    public String getBonName() {

        return this.bonName;

    }


    public void setBonName(String bonName) {

        this.bonName = bonName;

    }


    public String getTerminalId() {

        return this.terminalId;

    }


    public void setTerminalId(String terminalId) {

        this.terminalId = terminalId;

    }


    public String getBonStorno() {

        return this.bonStorno;

    }


    public void setBonStorno(String bonStorno) {

        this.bonStorno = bonStorno;

    }


    public String getBonStart() {

        return this.bonStart;

    }


    public void setBonStart(String bonStart) {

        this.bonStart = bonStart;

    }


    public String getBonEnde() {

        return this.bonEnde;

    }


    public void setBonEnde(String bonEnde) {

        this.bonEnde = bonEnde;

    }


    public String getBedienerId() {

        return this.bedienerId;

    }


    public void setBedienerId(String bedienerId) {

        this.bedienerId = bedienerId;

    }


    public String getBedienerName() {

        return this.bedienerName;

    }


    public void setBedienerName(String bedienerName) {

        this.bedienerName = bedienerName;

    }


    public Double getUmsBrutto() {

        return this.umsBrutto;

    }


    /**
     * Accepts null and any double, including negative values; no rounding happens here, and the
     * formatting comes only from the provideFormatList entry.
     */
    public void setUmsBrutto(Double umsBrutto) {

        this.umsBrutto = umsBrutto;

    }


    public String getKundenName() {

        return this.kundenName;

    }


    public void setKundenName(String kundenName) {

        this.kundenName = kundenName;

    }


    public String getKundeId() {

        return this.kundeId;

    }


    public void setKundeId(String kundeId) {

        this.kundeId = kundeId;

    }


    public String getKundeTyp() {

        return this.kundeTyp;

    }


    public void setKundeTyp(String kundeTyp) {

        this.kundeTyp = kundeTyp;

    }


    public String getKundeStrasse() {

        return this.kundeStrasse;

    }


    public void setKundeStrasse(String kundeStrasse) {

        this.kundeStrasse = kundeStrasse;

    }


    public String getKundePlz() {

        return this.kundePlz;

    }


    public void setKundePlz(String kundePlz) {

        this.kundePlz = kundePlz;

    }


    public String getKundeOrt() {

        return this.kundeOrt;

    }


    public void setKundeOrt(String kundeOrt) {

        this.kundeOrt = kundeOrt;

    }


    public String getKundeLand() {

        return this.kundeLand;

    }


    public void setKundeLand(String kundeLand) {

        this.kundeLand = kundeLand;

    }


    public String getKundeUstid() {

        return this.kundeUstid;

    }


    public void setKundeUstid(String kundeUstid) {

        this.kundeUstid = kundeUstid;

    }


    public String getBonNotiz() {

        return this.bonNotiz;

    }


    /**
     * Last property in sortTable; it has no format entry, so it gets no formatter from
     * provideFormatList.
     */
    public void setBonNotiz(String bonNotiz) {

        this.bonNotiz = bonNotiz;

    }

}
