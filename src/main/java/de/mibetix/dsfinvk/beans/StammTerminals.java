/*
 * Holds one row of nine nullable fields, eight of them String and one Long, each with a plain
 * getter and setter; its one static member, provideFormatList, returns an empty format map.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class StammTerminals {

    private String zKasseId;

    private String zErstellung;

    /**
     * Long rather than long, so an unset value is null, and unboxing it throws
     * NullPointerException.
     */
    private Long zNr;

    /**
     * Kept as a String, so leading zeros or letters in the value survive exactly as given.
     */
    private String terminalId;

    private String terminalBrand;

    private String terminalModell;

    private String terminalSeriennr;

    private String terminalSwBrand;

    /**
     * Stored as text; nothing here parses or compares version values.
     */
    private String terminalSwVersion;

    /**
     * Creates a new empty HashMap on each call, so a lookup such as terminalSeriennr returns null
     * and anything a caller puts in does not reach the next caller.
     */
    public static HashMap<String, FormatToString> provideFormatList() {
        return new HashMap<>();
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

    public String getTerminalId() {
        return this.terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalBrand() {
        return this.terminalBrand;
    }

    public void setTerminalBrand(String terminalBrand) {
        this.terminalBrand = terminalBrand;
    }

    public String getTerminalModell() {
        return this.terminalModell;
    }

    public void setTerminalModell(String terminalModell) {
        this.terminalModell = terminalModell;
    }

    public String getTerminalSeriennr() {
        return this.terminalSeriennr;
    }

    public void setTerminalSeriennr(String terminalSeriennr) {
        this.terminalSeriennr = terminalSeriennr;
    }

    public String getTerminalSwBrand() {
        return this.terminalSwBrand;
    }

    public void setTerminalSwBrand(String terminalSwBrand) {
        this.terminalSwBrand = terminalSwBrand;
    }

    public String getTerminalSwVersion() {
        return this.terminalSwVersion;
    }

    public void setTerminalSwVersion(String terminalSwVersion) {
        this.terminalSwVersion = terminalSwVersion;
    }

}
