/*
 * Carries one replicated customer card binding between planet and satellite. It holds only getters
 * and setters with no checks, so each value, null included, is stored and returned exactly as
 * given.
 */
package de.mibetix.pos.db.replication.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A customer card as the planet replicates it to the satellite: the card (uid, usage id) bound to a
 * contact's contract condition, with the planet's update count of the contact master it was read with.
 */
public class RepCards implements Serializable {

    /**
     * A fixed version id keeps serialized cards readable on both sides as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private Integer tenantNo;
    private Integer contactNo;
    private Integer customerNo;
    private String masterCd;
    /**
     * This records which version of the contact master on the planet the card was read with.
     */
    private Long planetContactMasterUpdateCnt;
    /**
     * The card is identified by its uid together with its usage id.
     */
    private String cardUid;
    private Integer cardUsageId;
    /**
     * This names the contract condition of the contact that the card is bound to.
     */
    private String conditionCd;
    /**
     * The setter keeps the Date object it is given, not a copy, so changing that object later also
     * changes this card.
     */
    private Date validFrom;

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

    public Integer getCustomerNo() {
        return this.customerNo;
    }

    public void setCustomerNo(Integer customerNo) {
        this.customerNo = customerNo;
    }

    public String getMasterCd() {
        return this.masterCd;
    }

    public void setMasterCd(String masterCd) {
        this.masterCd = masterCd;
    }

    public Long getPlanetContactMasterUpdateCnt() {
        return this.planetContactMasterUpdateCnt;
    }

    public void setPlanetContactMasterUpdateCnt(Long planetContactMasterUpdateCnt) {
        this.planetContactMasterUpdateCnt = planetContactMasterUpdateCnt;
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
}
