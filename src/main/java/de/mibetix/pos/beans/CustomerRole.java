/*
 * Row type for a contact's customer role within a company, built on TRow. getKey identifies the
 * role by tenant, company, contact and customer number. copy transfers all twelve fields declared
 * here from one instance to another. The other fields, such as the group, birthday, notes and the
 * three flags, are data only.
 */
package de.mibetix.pos.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

public class CustomerRole extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private Integer companyNo;

    private Integer contactNo;

    private Integer customerNo;

    private Long updateCnt;

    private Integer customerGroupNo;

    private Date birthday;

    private String notes;

    private String comment;

    /**
     * The three flags are Boolean, so each may be null besides true and false.
     */
    private Boolean unselectable;

    private Boolean groupRole;

    private Boolean imported;

    public Integer getTenantNo() {
        return this.tenantNo;
    }

    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }

    public Integer getCompanyNo() {
        return this.companyNo;
    }

    public void setCompanyNo(Integer companyNo) {
        this.companyNo = companyNo;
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

    public Long getUpdateCnt() {
        return this.updateCnt;
    }

    public void setUpdateCnt(Long updateCnt) {
        this.updateCnt = updateCnt;
    }

    public Integer getCustomerGroupNo() {
        return this.customerGroupNo;
    }

    public void setCustomerGroupNo(Integer customerGroupNo) {
        this.customerGroupNo = customerGroupNo;
    }

    public Date getBirthday() {
        return this.birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Boolean getUnselectable() {
        return this.unselectable;
    }

    public void setUnselectable(Boolean unselectable) {
        this.unselectable = unselectable;
    }

    public Boolean getGroupRole() {
        return this.groupRole;
    }

    public void setGroupRole(Boolean groupRole) {
        this.groupRole = groupRole;
    }

    public Boolean getImported() {
        return this.imported;
    }

    public void setImported(Boolean imported) {
        this.imported = imported;
    }

    /**
     * Copies every field of "from" into "to"; this instance is not used.
     */
    public void copy(CustomerRole to, CustomerRole from) {
        // Both arguments must be non-null. Only the twelve fields declared in this class are set,
        // so any state the TRow superclass holds in to stays as it was. birthday is copied as a
        // reference, so both instances then share one Date, and a change made through one shows in
        // the other.
        to.setTenantNo(from.getTenantNo());
        to.setCompanyNo(from.getCompanyNo());
        to.setContactNo(from.getContactNo());
        to.setCustomerNo(from.getCustomerNo());
        to.setUpdateCnt(from.getUpdateCnt());
        to.setCustomerGroupNo(from.getCustomerGroupNo());
        to.setBirthday(from.getBirthday());
        to.setNotes(from.getNotes());
        to.setComment(from.getComment());
        to.setUnselectable(from.getUnselectable());
        to.setGroupRole(from.getGroupRole());
        to.setImported(from.getImported());
    }

    /**
     * Builds four ';'-separated parts: tenant, company, contact and customer number. updateCnt and
     * customerGroupNo are not in the key, so copying between two roles with equal key fields
     * changes only data.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getCompanyNo());
        key += ";" + getKeyMember(this.getContactNo());
        key += ";" + getKeyMember(this.getCustomerNo());
        return key;
    }
}
