/*
 * Holds one EcashTransactionNote record as a TRow. It stores ecashTerminalCd and
 * ecashTransactionId as EcashTransaction does, but getKey uses only tenantNo, posCd and
 * ecashTransactionNoteId. The note's own id is what separates keys within one POS.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class EcashTransactionNote extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    /**
     * ecashTerminalCd and ecashTransactionId are not part of the key. Two notes that differ only
     * in these fields produce the same key string.
     */
    private String ecashTerminalCd;

    private Integer ecashTransactionId;

    private Integer ecashTransactionNoteId;

    /**
     * noteType is a nullable Integer, stored as given.
     */
    private Integer noteType;

    /**
     * repInsertCnt is a Long that this class never changes itself.
     */
    private Long repInsertCnt;

    public Integer getTenantNo() {
        return this.tenantNo;
    }

    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }

    public String getPosCd() {
        return this.posCd;
    }

    public void setPosCd(String posCd) {
        this.posCd = posCd;
    }

    public String getEcashTerminalCd() {
        return this.ecashTerminalCd;
    }

    public void setEcashTerminalCd(String ecashTerminalCd) {
        this.ecashTerminalCd = ecashTerminalCd;
    }

    public Integer getEcashTransactionId() {
        return this.ecashTransactionId;
    }

    public void setEcashTransactionId(Integer ecashTransactionId) {
        this.ecashTransactionId = ecashTransactionId;
    }

    public Integer getEcashTransactionNoteId() {
        return this.ecashTransactionNoteId;
    }

    public void setEcashTransactionNoteId(Integer ecashTransactionNoteId) {
        this.ecashTransactionNoteId = ecashTransactionNoteId;
    }

    public Integer getNoteType() {
        return this.noteType;
    }

    public void setNoteType(Integer noteType) {
        this.noteType = noteType;
    }

    public Long getRepInsertCnt() {
        return this.repInsertCnt;
    }

    public void setRepInsertCnt(Long repInsertCnt) {
        this.repInsertCnt = repInsertCnt;
    }

    /**
     * The key has three parts, tenantNo;posCd;ecashTransactionNoteId. These are also the first
     * three parts of EcashTransactionNoteLine's key, built in the same order.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getEcashTransactionNoteId());
        return key;
    }
}
