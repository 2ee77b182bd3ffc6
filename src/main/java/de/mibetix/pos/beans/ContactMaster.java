/*
 * Row type linking a contact to a master code, built on TRow; getKey uses only the tenant and
 * contact number.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class ContactMaster extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private Integer contactNo;

    private String masterCd;

    private Long updateCnt;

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

    public String getMasterCd() {
        return this.masterCd;
    }

    public void setMasterCd(String masterCd) {
        this.masterCd = masterCd;
    }

    public Long getUpdateCnt() {
        return this.updateCnt;
    }

    public void setUpdateCnt(Long updateCnt) {
        this.updateCnt = updateCnt;
    }

    /**
     * masterCd is left out of the key, so two rows for the same contact with different master
     * codes get equal keys.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getContactNo());
        return key;
    }
}
