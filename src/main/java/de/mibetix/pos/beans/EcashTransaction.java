/*
 * Holds one EcashTransaction record as a TRow, keyed by tenantNo, posCd, ecashTerminalCd and
 * ecashTransactionId joined with ";". transactionCd, transactionState and updateCnt sit outside
 * the key and can change freely. EcashTransactionProperty builds the first four parts of its key
 * from the same four fields in the same order.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class EcashTransaction extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private String ecashTerminalCd;

    private Integer ecashTransactionId;

    private String transactionCd;

    /**
     * transactionState is a nullable Integer with no range check here.
     */
    private Integer transactionState;

    /**
     * updateCnt is a Long, while the ids are Integer. No method here changes it, so any counting
     * happens in callers through setUpdateCnt.
     */
    private Long updateCnt;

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

    public String getTransactionCd() {
        return this.transactionCd;
    }

    public void setTransactionCd(String transactionCd) {
        this.transactionCd = transactionCd;
    }

    public Integer getTransactionState() {
        return this.transactionState;
    }

    public void setTransactionState(Integer transactionState) {
        this.transactionState = transactionState;
    }

    public Long getUpdateCnt() {
        return this.updateCnt;
    }

    public void setUpdateCnt(Long updateCnt) {
        this.updateCnt = updateCnt;
    }

    /**
     * The key parts go in the order tenantNo;posCd;ecashTerminalCd;ecashTransactionId. Two
     * transactions with equal ids on different terminals can differ only in the third part.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getEcashTerminalCd());
        key += ";" + getKeyMember(this.getEcashTransactionId());
        return key;
    }
}
