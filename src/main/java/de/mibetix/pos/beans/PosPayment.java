/*
 * Holds one PosPayment booking as a TRow, keyed by tenantNo, posCd, drawerNo, posSessionId and
 * posPaymentId joined with ";". Besides the amounts, it stores optional Integer links salesInvId,
 * purchaseInvId and salesVoucherId, and a cancelFor triple. The cancelFor fields have the same
 * types and order as drawerNo, posSessionId and posPaymentId, the last three key parts. Every
 * field is set independently, and nothing here checks how they relate.
 */
package de.mibetix.pos.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

public class PosPayment extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    /**
     * drawerNo, posSessionId and posPaymentId are the last three key parts. Setting any of them
     * changes the string getKey returns.
     */
    private Integer drawerNo;

    private Integer posSessionId;

    private Integer posPaymentId;

    /**
     * The getter and setter hand over the same Date object without copying it. Mutating the
     * returned Date alters this payment's paymentBookingTs.
     */
    private Date paymentBookingTs;

    /**
     * paymentType and paymentDirection are nullable Integers. Nothing here limits their range or
     * requires one to match the sign of payment.
     */
    private Integer paymentType;

    private Integer paymentDirection;

    /**
     * payment, paymentChange and paymentTip are Double objects that can be null, and they hold
     * binary fractions. For example, 0.1 + 0.2 evaluates to 0.30000000000000004, so totals need
     * rounding before they are compared or shown.
     */
    private Double payment;

    private Double paymentChange;

    private Double paymentTip;

    /**
     * salesCreditPoints is an Integer, unlike the Double amount fields, so it holds whole numbers
     * only.
     */
    private Integer salesCreditPoints;

    private String paymentRef;

    /**
     * salesInvId, purchaseInvId and salesVoucherId are separate nullable Integers. This class lets
     * any number of them be set at once, including none.
     */
    private Integer salesInvId;

    private Integer purchaseInvId;

    /**
     * contraAcctCd is a plain String stored as given.
     */
    private String contraAcctCd;

    private String employeeNm;

    /**
     * cancelForDrawerNo, cancelForPosSessionId and cancelForPosPaymentId line up one to one with
     * drawerNo, posSessionId and posPaymentId. They take part in no key and are set one at a time,
     * so a caller must set all three together to keep them consistent.
     */
    private Integer cancelForDrawerNo;

    private Integer cancelForPosSessionId;

    private Integer cancelForPosPaymentId;

    private Integer salesVoucherId;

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

    public Integer getDrawerNo() {
        return this.drawerNo;
    }

    public void setDrawerNo(Integer drawerNo) {
        this.drawerNo = drawerNo;
    }

    public Integer getPosSessionId() {
        return this.posSessionId;
    }

    public void setPosSessionId(Integer posSessionId) {
        this.posSessionId = posSessionId;
    }

    public Integer getPosPaymentId() {
        return this.posPaymentId;
    }

    public void setPosPaymentId(Integer posPaymentId) {
        this.posPaymentId = posPaymentId;
    }

    public Date getPaymentBookingTs() {
        return this.paymentBookingTs;
    }

    public void setPaymentBookingTs(Date paymentBookingTs) {
        this.paymentBookingTs = paymentBookingTs;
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

    public Double getPayment() {
        return this.payment;
    }

    public void setPayment(Double payment) {
        this.payment = payment;
    }

    public Double getPaymentChange() {
        return this.paymentChange;
    }

    public void setPaymentChange(Double paymentChange) {
        this.paymentChange = paymentChange;
    }

    public Double getPaymentTip() {
        return this.paymentTip;
    }

    public void setPaymentTip(Double paymentTip) {
        this.paymentTip = paymentTip;
    }

    public Integer getSalesCreditPoints() {
        return this.salesCreditPoints;
    }

    public void setSalesCreditPoints(Integer salesCreditPoints) {
        this.salesCreditPoints = salesCreditPoints;
    }

    public String getPaymentRef() {
        return this.paymentRef;
    }

    public void setPaymentRef(String paymentRef) {
        this.paymentRef = paymentRef;
    }

    public Integer getSalesInvId() {
        return this.salesInvId;
    }

    public void setSalesInvId(Integer salesInvId) {
        this.salesInvId = salesInvId;
    }

    public Integer getPurchaseInvId() {
        return this.purchaseInvId;
    }

    public void setPurchaseInvId(Integer purchaseInvId) {
        this.purchaseInvId = purchaseInvId;
    }

    public String getContraAcctCd() {
        return this.contraAcctCd;
    }

    public void setContraAcctCd(String contraAcctCd) {
        this.contraAcctCd = contraAcctCd;
    }

    public String getEmployeeNm() {
        return this.employeeNm;
    }

    public void setEmployeeNm(String employeeNm) {
        this.employeeNm = employeeNm;
    }

    public Integer getCancelForDrawerNo() {
        return this.cancelForDrawerNo;
    }

    public void setCancelForDrawerNo(Integer cancelForDrawerNo) {
        this.cancelForDrawerNo = cancelForDrawerNo;
    }

    public Integer getCancelForPosSessionId() {
        return this.cancelForPosSessionId;
    }

    public void setCancelForPosSessionId(Integer cancelForPosSessionId) {
        this.cancelForPosSessionId = cancelForPosSessionId;
    }

    public Integer getCancelForPosPaymentId() {
        return this.cancelForPosPaymentId;
    }

    public void setCancelForPosPaymentId(Integer cancelForPosPaymentId) {
        this.cancelForPosPaymentId = cancelForPosPaymentId;
    }

    public Integer getSalesVoucherId() {
        return this.salesVoucherId;
    }

    public void setSalesVoucherId(Integer salesVoucherId) {
        this.salesVoucherId = salesVoucherId;
    }

    /**
     * Five parts in the order tenantNo;posCd;drawerNo;posSessionId;posPaymentId. Two payments with
     * equal posSessionId and posPaymentId on different drawers can differ only in the third part.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getDrawerNo());
        key += ";" + getKeyMember(this.getPosSessionId());
        key += ";" + getKeyMember(this.getPosPaymentId());
        return key;
    }
}
