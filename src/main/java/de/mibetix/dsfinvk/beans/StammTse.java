/*
 * Holds one row of twelve nullable fields with plain accessors, plus a static twelve-entry column
 * order and a format map that covers four columns. tsePublicKey gets a string format built with
 * 512, and tseZertifikatI, tseZertifikatII and tseZertifikatIII each get one built with 1000; the
 * other eight columns have no entry, so HashMap.get returns null for them.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatFactory;
import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class StammTse {

    private String zKasseId;

    private String zErstellung;

    /**
     * Long wrapper, so it is null until setzNr runs.
     */
    private Long zNr;

    /**
     * Integer, so an unset tseId is null, not 0.
     */
    private Integer tseId;

    private String tseSerial;

    private String tseSigAlgo;

    private String tseZeitformat;

    private String tsePdEncoding;

    /**
     * Held as a String, so any encoding of the key is left to whoever sets it.
     */
    private String tsePublicKey;

    private String tseZertifikatI;

    private String tseZertifikatII;

    private String tseZertifikatIII;

    /**
     * Twelve names in row order, from zKasseId at index 0 to tseZertifikatIII at index 11;
     * tsePublicKey is at index 8, right before the three tseZertifikat fields.
     */
    private static String[] sortTable = {
        "zKasseId",
        "zErstellung",
        "zNr",
        "tseId",
        "tseSerial",
        "tseSigAlgo",
        "tseZeitformat",
        "tsePdEncoding",
        "tsePublicKey",
        "tseZertifikatI",
        "tseZertifikatII",
        "tseZertifikatIII"
    };

    /**
     * Returns the static array itself, so all callers share it and a changed element alters the
     * order for each later call.
     */
    public static String[] getSortTable() {
        return StammTse.sortTable;
    }

    /**
     * Builds a fresh map on each call, so callers may add or remove entries without affecting
     * other calls; createStringFormat is called once for each of the four keys.
     */
    public static HashMap<String, FormatToString> provideFormatList() {
        HashMap<String, FormatToString> list = new HashMap<>();
        list.put("tsePublicKey", FormatFactory.createStringFormat(512));
        list.put("tseZertifikatI", FormatFactory.createStringFormat(1000));
        list.put("tseZertifikatII", FormatFactory.createStringFormat(1000));
        list.put("tseZertifikatIII", FormatFactory.createStringFormat(1000));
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

    public Integer getTseId() {
        return this.tseId;
    }

    public void setTseId(Integer tseId) {
        this.tseId = tseId;
    }

    public String getTseSerial() {
        return this.tseSerial;
    }

    public void setTseSerial(String tseSerial) {
        this.tseSerial = tseSerial;
    }

    public String getTseSigAlgo() {
        return this.tseSigAlgo;
    }

    public void setTseSigAlgo(String tseSigAlgo) {
        this.tseSigAlgo = tseSigAlgo;
    }

    public String getTseZeitformat() {
        return this.tseZeitformat;
    }

    public void setTseZeitformat(String tseZeitformat) {
        this.tseZeitformat = tseZeitformat;
    }

    public String getTsePdEncoding() {
        return this.tsePdEncoding;
    }

    public void setTsePdEncoding(String tsePdEncoding) {
        this.tsePdEncoding = tsePdEncoding;
    }

    public String getTsePublicKey() {
        return this.tsePublicKey;
    }

    public void setTsePublicKey(String tsePublicKey) {
        this.tsePublicKey = tsePublicKey;
    }

    public String getTseZertifikatI() {
        return this.tseZertifikatI;
    }

    public void setTseZertifikatI(String tseZertifikatI) {
        this.tseZertifikatI = tseZertifikatI;
    }

    public String getTseZertifikatII() {
        return this.tseZertifikatII;
    }

    public void setTseZertifikatII(String tseZertifikatII) {
        this.tseZertifikatII = tseZertifikatII;
    }

    public String getTseZertifikatIII() {
        return this.tseZertifikatIII;
    }

    public void setTseZertifikatIII(String tseZertifikatIII) {
        this.tseZertifikatIII = tseZertifikatIII;
    }

}
