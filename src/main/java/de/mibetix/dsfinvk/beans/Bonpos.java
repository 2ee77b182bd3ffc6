/*
 * Holds one line of twenty-one properties: the four shared key properties, posZeile as in
 * BonRefenzen, and fields for an item, its group, quantity and price. getSortTable lists all of
 * them in declaration order, and provideFormatList gives seven of them formatters, with different
 * numeric formats for menge and stkBr. The setters store values unchanged and nothing multiplies
 * menge, faktor or stkBr together, so any total has to be worked out outside this class.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatFactory;
import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class Bonpos {

    private String    zKasseId;

    private String    zErstellung;

    private Long      zNr;

    private String    bonId;

    /**
     * Kept as a String here, as in BonRefenzen, BonposPreisfindung and BonposUst; text values are
     * not ordered like numbers.
     */
    private String    posZeile;

    private String    gutscheinNr;

    private String    artikeltext;

    private String    posTerminalId;

    private String    gvTyp;

    private String    gvName;

    private String    inhaus;

    /**
     * The accessors are getpStorno and setpStorno, with a lower-case p, matching the field name
     * exactly.
     */
    private String    pStorno;

    /**
     * Boxed Integer and the only Integer property here; null is allowed.
     */
    private Integer   agenturId;

    private String    artNr;

    private String    gtin;

    private String    warengrId;

    private String    warengr;

    private Double    menge;

    /**
     * Boxed Double with no format entry, unlike menge and stkBr.
     */
    private Double    faktor;

    private String    einheit;

    private Double    stkBr;

    /**
     * Twenty-one names in field order; posZeile comes right after the four key properties, as it
     * does in the other position classes.
     */
    private static String[] sortTable = {

                          "zKasseId",

                          "zErstellung",

                          "zNr",

                          "bonId",

                          "posZeile",

                          "gutscheinNr",

                          "artikeltext",

                          "posTerminalId",

                          "gvTyp",

                          "gvName",

                          "inhaus",

                          "pStorno",

                          "agenturId",

                          "artNr",

                          "gtin",

                          "warengrId",

                          "warengr",

                          "menge",

                          "faktor",

                          "einheit",

                          "stkBr",

                                      };


    /**
     * Returns the one shared static array, so writes to it by a caller would change it for
     * everyone.
     */
    public static String[] getSortTable() {

        return sortTable;

    }


    /**
     * Builds a new map each call with seven entries; string properties such as gtin, einheit and
     * warengr are not in it and get no formatter from this map.
     */
    public static HashMap<String, FormatToString> provideFormatList() {

        HashMap<String, FormatToString> list = new HashMap<String, FormatToString>();

        list.put("gutscheinNr", FormatFactory.createStringFormat(50));
        // The largest argument passed to createStringFormat in these classes, 255, against 50 for
        // gutscheinNr.
        list.put("artikeltext", FormatFactory.createStringFormat(255));
        list.put("gvName", FormatFactory.createStringFormat(40));
        list.put("pStorno", FormatFactory.createStringFormat(1));
        list.put("artNr", FormatFactory.createStringFormat(10));
        // Quantity uses createDouble3Format while stkBr below uses createDouble5Format, so the two
        // Double properties are formatted differently.
        list.put("menge", FormatFactory.createDouble3Format());
        list.put("stkBr", FormatFactory.createDouble5Format());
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


    public String getGutscheinNr() {

        return this.gutscheinNr;

    }


    public void setGutscheinNr(String gutscheinNr) {

        this.gutscheinNr = gutscheinNr;

    }


    public String getArtikeltext() {

        return this.artikeltext;

    }


    public void setArtikeltext(String artikeltext) {

        this.artikeltext = artikeltext;

    }


    public String getPosTerminalId() {

        return this.posTerminalId;

    }


    public void setPosTerminalId(String posTerminalId) {

        this.posTerminalId = posTerminalId;

    }


    public String getGvTyp() {

        return this.gvTyp;

    }


    public void setGvTyp(String gvTyp) {

        this.gvTyp = gvTyp;

    }


    public String getGvName() {

        return this.gvName;

    }


    public void setGvName(String gvName) {

        this.gvName = gvName;

    }


    public String getInhaus() {

        return this.inhaus;

    }


    public void setInhaus(String inhaus) {

        this.inhaus = inhaus;

    }


    public String getpStorno() {

        return this.pStorno;

    }


    /**
     * Stores the value as given; this class never checks that it fits the argument 1 used for its
     * format entry.
     */
    public void setpStorno(String pStorno) {

        this.pStorno = pStorno;

    }


    public Integer getAgenturId() {

        return this.agenturId;

    }


    public void setAgenturId(Integer agenturId) {

        this.agenturId = agenturId;

    }


    public String getArtNr() {

        return this.artNr;

    }


    public void setArtNr(String artNr) {

        this.artNr = artNr;

    }


    public String getGtin() {

        return this.gtin;

    }


    public void setGtin(String gtin) {

        this.gtin = gtin;

    }


    public String getWarengrId() {

        return this.warengrId;

    }


    public void setWarengrId(String warengrId) {

        this.warengrId = warengrId;

    }


    public String getWarengr() {

        return this.warengr;

    }


    public void setWarengr(String warengr) {

        this.warengr = warengr;

    }


    public Double getMenge() {

        return this.menge;

    }


    /**
     * Any Double, including zero, negative values and null, is stored without checks.
     */
    public void setMenge(Double menge) {

        this.menge = menge;

    }


    public Double getFaktor() {

        return this.faktor;

    }


    public void setFaktor(Double faktor) {

        this.faktor = faktor;

    }


    public String getEinheit() {

        return this.einheit;

    }


    public void setEinheit(String einheit) {

        this.einheit = einheit;

    }


    public Double getStkBr() {

        return this.stkBr;

    }


    /**
     * Last property in sortTable and one of only two Doubles with a format entry.
     */
    public void setStkBr(Double stkBr) {

        this.stkBr = stkBr;

    }

}
