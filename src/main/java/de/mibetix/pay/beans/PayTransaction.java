/*
 * Serializable value holder with one accessor pair per field and no logic. Every field is a
 * wrapper type, so an unset value is null rather than zero.
 */
package de.mibetix.pay.beans;

import java.io.Serializable;

/**
 * A card payment at a pay terminal as the pay service reports it (JSON): the till, the terminal,
 * the transaction id of the till's ecash transaction, its type, state, card type and timeout.
 */
public class PayTransaction implements Serializable {

    /**
     * Kept fixed so earlier serialized instances still deserialize; changing it breaks them.
     */
    private static final long serialVersionUID = 1L;

    private Integer tenantNo;
    private String posCd;
    private String terminalCd;
    /**
     * The numeric fields are Integer, so code that unboxes them throws NullPointerException when a
     * value was never set, for example when comparing the state with == against an int.
     */
    private Integer transactionId;
    private Integer transactionType;
    private Integer transactionState;
    private Integer cardType;
    /**
     * No unit is defined here; the value is stored as given.
     */
    private Integer transactionTimeout;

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

    public String getTerminalCd() {
        return this.terminalCd;
    }

    public void setTerminalCd(String terminalCd) {
        this.terminalCd = terminalCd;
    }

    public Integer getTransactionId() {
        return this.transactionId;
    }

    public void setTransactionId(Integer transactionId) {
        this.transactionId = transactionId;
    }

    public Integer getTransactionType() {
        return this.transactionType;
    }

    public void setTransactionType(Integer transactionType) {
        this.transactionType = transactionType;
    }

    public Integer getTransactionState() {
        return this.transactionState;
    }

    public void setTransactionState(Integer transactionState) {
        this.transactionState = transactionState;
    }

    public Integer getCardType() {
        return this.cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    public Integer getTransactionTimeout() {
        return this.transactionTimeout;
    }

    public void setTransactionTimeout(Integer transactionTimeout) {
        this.transactionTimeout = transactionTimeout;
    }
}
