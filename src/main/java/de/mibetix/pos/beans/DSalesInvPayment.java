/*
 * Row type for one payment of a sales invoice, built on TRow. Its key is the invoice's three-part
 * key plus salesInvPaymentId, so the payments of one invoice differ only in the last part. Type,
 * direction, reference, time and amount are data only and are stored without checks.
 */
package de.mibetix.pos.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

public class DSalesInvPayment extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private Integer salesInvId;

    private Integer salesInvPaymentId;

    /**
     * Type and direction are integer codes stored as given; this class defines no values for them.
     */
    private Integer paymentType;

    private Integer paymentDirection;

    private String paymentRef;

    private Date paymentTs;

    /**
     * A Double that may be null. The Utils methods treat null as zero, but unboxing it directly
     * throws NullPointerException.
     */
    private Double payment;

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

    public Integer getSalesInvId() {
        return this.salesInvId;
    }

    public void setSalesInvId(Integer salesInvId) {
        this.salesInvId = salesInvId;
    }

    public Integer getSalesInvPaymentId() {
        return this.salesInvPaymentId;
    }

    public void setSalesInvPaymentId(Integer salesInvPaymentId) {
        this.salesInvPaymentId = salesInvPaymentId;
    }

    public Integer getPaymentType() {
        return this.paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    public Integer getPaymentDirection() {
        return this.paymentDirection;
    }

    public void setPaymentDirection(Integer paymentDirection) {
        this.paymentDirection = paymentDirection;
    }

    public String getPaymentRef() {
        return this.paymentRef;
    }

    public void setPaymentRef(String paymentRef) {
        this.paymentRef = paymentRef;
    }

    public Date getPaymentTs() {
        return this.paymentTs;
    }

    public void setPaymentTs(Date paymentTs) {
        this.paymentTs = paymentTs;
    }

    public Double getPayment() {
        return this.payment;
    }

    public void setPayment(Double payment) {
        this.payment = payment;
    }

    /**
     * Builds four parts, tenant, till code, invoice id and payment id, joined with ';'.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getSalesInvId());
        key += ";" + getKeyMember(this.getSalesInvPaymentId());
        return key;
    }
}
