/*
 * Holds one EcashTransactionNoteLine record as a TRow that carries only key fields. getKey joins
 * tenantNo, posCd, ecashTransactionNoteId and ecashTransactionNoteLineId. The first three parts
 * equal EcashTransactionNote's key for the same values.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class EcashTransactionNoteLine extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    /**
     * There is no ecashTerminalCd or ecashTransactionId here. A line connects to its note only
     * through tenantNo, posCd and this id.
     */
    private Integer ecashTransactionNoteId;

    private Integer ecashTransactionNoteLineId;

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

    public Integer getEcashTransactionNoteId() {
        return this.ecashTransactionNoteId;
    }

    public void setEcashTransactionNoteId(Integer ecashTransactionNoteId) {
        this.ecashTransactionNoteId = ecashTransactionNoteId;
    }

    public Integer getEcashTransactionNoteLineId() {
        return this.ecashTransactionNoteLineId;
    }

    public void setEcashTransactionNoteLineId(Integer ecashTransactionNoteLineId) {
        this.ecashTransactionNoteLineId = ecashTransactionNoteLineId;
    }

    /**
     * Four parts in the order tenantNo;posCd;ecashTransactionNoteId;ecashTransactionNoteLineId.
     * Lines of one note can differ only in the last part.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getEcashTransactionNoteId());
        key += ";" + getKeyMember(this.getEcashTransactionNoteLineId());
        return key;
    }
}
