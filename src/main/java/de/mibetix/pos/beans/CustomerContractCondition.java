/*
 * Row type for a contract condition assigned to a contact from a start date, built on TRow. getKey
 * combines tenant, contact, condition code and validFrom, so one contact can hold the same
 * condition several times with different start dates. The card fields and the deleted flag are
 * data only.
 */
package de.mibetix.pos.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

public class CustomerContractCondition extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private Integer contactNo;

    private String conditionCd;

    private Date validFrom;

    private String cardUid;

    private Integer cardUsageId;

    /**
     * A Boolean, so it can be null as well as true or false; code that unboxes it needs a null
     * check.
     */
    private Boolean deleted;

    public Integer getTenantNo() {
        return this.tenantNo;
    }

    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }

    public Integer getContactNo() {
        return this.contactNo;
    }

    public void setContactNo(Integer contactNo) {
        this.contactNo = contactNo;
    }

    public String getConditionCd() {
        return this.conditionCd;
    }

    public void setConditionCd(String conditionCd) {
        this.conditionCd = conditionCd;
    }

    public Date getValidFrom() {
        return this.validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public String getCardUid() {
        return this.cardUid;
    }

    public void setCardUid(String cardUid) {
        this.cardUid = cardUid;
    }

    public Integer getCardUsageId() {
        return this.cardUsageId;
    }

    public void setCardUsageId(Integer cardUsageId) {
        this.cardUsageId = cardUsageId;
    }

    public Boolean getDeleted() {
        return this.deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Builds four ';'-separated parts in the order tenant, contact, condition code, validFrom;
     * cardUid, cardUsageId and deleted stay out of it.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getContactNo());
        key += ";" + getKeyMember(this.getConditionCd());
        key += ";" + getKeyMember(this.getValidFrom());
        return key;
    }
}
