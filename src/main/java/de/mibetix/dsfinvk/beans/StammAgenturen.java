/*
 * Holds one row of eleven nullable fields, each with a plain getter and setter; its one static
 * member, provideFormatList, supplies a per-column format map. The setters store whatever they
 * receive, null included, and no field is checked against another.
 */
package de.mibetix.dsfinvk.beans;

import de.mibetix.dsfinvk.utils.FormatToString;

import java.util.HashMap;

public class StammAgenturen {

    private String zKasseId;

    private String zErstellung;

    /**
     * Long wrapper, so it is null until setzNr runs, and unboxing that null into a long throws
     * NullPointerException.
     */
    private Long zNr;

    /**
     * Integer, so an unset id is null rather than 0.
     */
    private Integer agenturId;

    private String agenturName;

    private String agenturStrasse;

    private String agenturPlz;

    private String agenturOrt;

    /**
     * Stored as given; this class applies no length or format limit to it.
     */
    private String agenturLand;

    private String agenturStnr;

    private String agenturUstid;

    /**
     * Returns a new empty HashMap on each call, so every lookup by column name, such as
     * agenturLand, yields null, and entries a caller adds stay local to that map.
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

    public Integer getAgenturId() {
        return this.agenturId;
    }

    public void setAgenturId(Integer agenturId) {
        this.agenturId = agenturId;
    }

    public String getAgenturName() {
        return this.agenturName;
    }

    public void setAgenturName(String agenturName) {
        this.agenturName = agenturName;
    }

    public String getAgenturStrasse() {
        return this.agenturStrasse;
    }

    public void setAgenturStrasse(String agenturStrasse) {
        this.agenturStrasse = agenturStrasse;
    }

    public String getAgenturPlz() {
        return this.agenturPlz;
    }

    public void setAgenturPlz(String agenturPlz) {
        this.agenturPlz = agenturPlz;
    }

    public String getAgenturOrt() {
        return this.agenturOrt;
    }

    public void setAgenturOrt(String agenturOrt) {
        this.agenturOrt = agenturOrt;
    }

    public String getAgenturLand() {
        return this.agenturLand;
    }

    public void setAgenturLand(String agenturLand) {
        this.agenturLand = agenturLand;
    }

    public String getAgenturStnr() {
        return this.agenturStnr;
    }

    public void setAgenturStnr(String agenturStnr) {
        this.agenturStnr = agenturStnr;
    }

    public String getAgenturUstid() {
        return this.agenturUstid;
    }

    public void setAgenturUstid(String agenturUstid) {
        this.agenturUstid = agenturUstid;
    }

}
