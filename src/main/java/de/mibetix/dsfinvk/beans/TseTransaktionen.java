/*
 * Holds one row for CSV export by CSVSerializer. The instance fields and getters carry the values.
 * getSortTable fixes which columns are written and in what order. provideFormatList picks a
 * formatter per column, looked up by the exact sortTable text. Columns without a formatter are
 * written with toString, so the Integer and Long values appear as plain digits and unset fields as
 * empty cells.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatFactory;
import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class TseTransaktionen {
    private String zKasseId;
    private String zErstellung;
    private Long zNr;
    private String bonId;
    private Integer tseId;
    private Integer tseTanr;
    private String tseTaStart;
    private String tseTaEnde;
    private String tseTaVorgansart;

    private Integer tseTaSigz;
    private String tseTaSig;
    private String tseTaFehler;
    private String tseVorgansdaten;

    /**
     * Column order of the export; the serializer builds each header by putting an underscore
     * before every capital and upper-casing, so tseTaVorgansart becomes TSE_TA_VORGANSART. Every
     * entry needs a getter whose name after get matches it case-insensitively, as getzKasseId
     * matches zKasseId.
     */
    private static String[] sortTable = {
            "zKasseId"
            , "zErstellung"
            , "zNr"

            , "bonId"
            , "tseId"
            , "tseTanr"
            , "tseTaStart"

            , "tseTaEnde"
            , "tseTaVorgansart"
            , "tseTaSigz"
            , "tseTaSig"

            , "tseTaFehler"
            , "tseVorgansdaten"
    };

    /**
     * Returns the static array itself, not a copy, so a caller that changes it changes the column
     * order of every later export.
     */
    public static String[] getSortTable() {
        return sortTable;
    }

    /**
     * Builds a fresh map on each call, keyed by exact sortTable names; these three columns are cut
     * to their first 512, 200 and 1000 characters, so a 600-character signature loses its last 88.
     */
    public static HashMap<String, FormatToString> provideFormatList() {
        HashMap<String, FormatToString> list = new HashMap<>();
        list.put("tseTaSig", FormatFactory.createStringFormat(512));
        list.put("tseTaFehler", FormatFactory.createStringFormat(200));
        list.put("tseVorgansdaten", FormatFactory.createStringFormat(1000));
        return list;
    }

    public String getzKasseId() {
        return zKasseId;
    }

    public void setzKasseId(String zKasseId) {
        this.zKasseId = zKasseId;
    }

    public String getzErstellung() {
        return zErstellung;
    }

    public void setzErstellung(String zErstellung) {
        this.zErstellung = zErstellung;
    }

    public Long getzNr() {
        return zNr;
    }

    public void setzNr(Long zNr) {
        this.zNr = zNr;
    }

    public String getBonId() {
        return bonId;
    }

    public void setBonId(String bonId) {
        this.bonId = bonId;
    }

    public Integer getTseId() {
        return tseId;
    }

    public void setTseId(Integer tseId) {
        this.tseId = tseId;
    }

    public Integer getTseTanr() {
        return tseTanr;
    }

    public void setTseTanr(Integer tseTanr) {
        this.tseTanr = tseTanr;
    }

    public String getTseTaStart() {
        return tseTaStart;
    }

    public void setTseTaStart(String tseTaStart) {
        this.tseTaStart = tseTaStart;
    }

    public String getTseTaEnde() {
        return tseTaEnde;
    }

    public void setTseTaEnde(String tseTaEnde) {
        this.tseTaEnde = tseTaEnde;
    }

    public String getTseTaVorgansart() {
        return tseTaVorgansart;
    }

    public void setTseTaVorgansart(String tseTaVorgansart) {
        this.tseTaVorgansart = tseTaVorgansart;
    }

    public Integer getTseTaSigz() {
        return tseTaSigz;
    }

    public void setTseTaSigz(Integer tseTaSigz) {
        this.tseTaSigz = tseTaSigz;
    }

    public String getTseTaSig() {
        return tseTaSig;
    }

    public void setTseTaSig(String tseTaSig) {
        this.tseTaSig = tseTaSig;
    }

    public String getTseTaFehler() {
        return tseTaFehler;
    }

    public void setTseTaFehler(String tseTaFehler) {
        this.tseTaFehler = tseTaFehler;
    }

    public String getTseVorgansdaten() {
        return tseVorgansdaten;
    }

    public void setTseVorgansdaten(String tseVorgansdaten) {
        this.tseVorgansdaten = tseVorgansdaten;
    }
}
