/*
 * Row type for one property value of a business unit, built on TRow. getKey extends the business
 * unit's four-part key with propertyCd, so one unit can hold one row per property code.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class BusinessunitProperty extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private Integer companyNo;

    private Integer departmentNo;

    private Integer businessunitNo;

    private String propertyCd;

    private String propertyValue;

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

    public Integer getDepartmentNo() {
        return this.departmentNo;
    }

    public void setDepartmentNo(Integer departmentNo) {
        this.departmentNo = departmentNo;
    }

    public Integer getBusinessunitNo() {
        return this.businessunitNo;
    }

    public void setBusinessunitNo(Integer businessunitNo) {
        this.businessunitNo = businessunitNo;
    }

    public String getPropertyCd() {
        return this.propertyCd;
    }

    public void setPropertyCd(String propertyCd) {
        this.propertyCd = propertyCd;
    }

    public String getPropertyValue() {
        return this.propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    /**
     * Builds five ';'-separated parts: the four business unit numbers, then propertyCd.
     * propertyValue is left out, so changing a value keeps the key, and two rows with the same
     * code under one unit collide on it.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getCompanyNo());
        key += ";" + getKeyMember(this.getDepartmentNo());
        key += ";" + getKeyMember(this.getBusinessunitNo());
        key += ";" + getKeyMember(this.getPropertyCd());
        return key;
    }
}
