/*
 * Holds one SalesInv row: its key fields, a total, a link to another invoice by id and timestamp,
 * a canceled flag, employee and customer data, the bu* strings, and two further strings, machineRd
 * and jwsSignature. Every member is a boxed value, Date or String with a direct getter and setter,
 * so each starts as null. Nothing here checks a value or derives one from another. getKey uses
 * only tenantNo, posCd and salesInvId, so every other field can change without changing the row's
 * identity.
 */
package de.mibetix.pos.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

public class SalesInv extends TRow {

    /**
     * Fixed version id for Java serialization. Changing it makes instances serialized before the
     * change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private Integer salesInvId;

    private Integer companyNo;

    private Integer departmentNo;

    private Integer businessunitNo;

    private Date salesInvTs;

    /**
     * Integer type code that this class only stores and never interprets.
     */
    private Integer salesInvType;

    /**
     * Together with cancelForSalesInvTs, this holds the id and timestamp of another invoice.
     * Nothing here keeps the pair consistent with canceled, so each of the three is set on its
     * own.
     */
    private Integer cancelForSalesInvId;

    private Date cancelForSalesInvTs;

    /**
     * Boxed Boolean, so it has three states: true, false, and null before it is set. Unboxing it
     * into a boolean while it is null throws NullPointerException.
     */
    private Boolean canceled;

    /**
     * Set from outside as a Double. Nothing in this class sums it from position rows, so it stays
     * whatever the setter last stored.
     */
    private Double totalGrossPrice;

    private Integer employeeNo;

    private String employeeNm;

    private Integer customerNo;

    private String customerFirstNm;

    private String customerContactNm;

    /**
     * The bu* fields from here down to buNoteFormUrl are plain strings held on the row itself.
     * None of them is a number pointing to another record, so the getters return exactly what the
     * setters stored.
     */
    private String buNm1;

    private String buNm2;

    private String buStreet;

    private String buPostalCd;

    private String buCity;

    private String buCountryCd;

    private String buTaxId;

    private String buEuTaxId;

    private String buNoteFormUrl;

    /**
     * To this class, machineRd and jwsSignature are free-form strings: neither is checked, parsed
     * or part of the key.
     */
    private String machineRd;

    private String jwsSignature;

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

    public Date getSalesInvTs() {
        return this.salesInvTs;
    }

    public void setSalesInvTs(Date salesInvTs) {
        this.salesInvTs = salesInvTs;
    }

    public Integer getSalesInvType() {
        return this.salesInvType;
    }

    public void setSalesInvType(Integer salesInvType) {
        this.salesInvType = salesInvType;
    }

    public Integer getCancelForSalesInvId() {
        return this.cancelForSalesInvId;
    }

    public void setCancelForSalesInvId(Integer cancelForSalesInvId) {
        this.cancelForSalesInvId = cancelForSalesInvId;
    }

    public Date getCancelForSalesInvTs() {
        return this.cancelForSalesInvTs;
    }

    public void setCancelForSalesInvTs(Date cancelForSalesInvTs) {
        this.cancelForSalesInvTs = cancelForSalesInvTs;
    }

    public Boolean getCanceled() {
        return this.canceled;
    }

    public void setCanceled(Boolean canceled) {
        this.canceled = canceled;
    }

    public Double getTotalGrossPrice() {
        return this.totalGrossPrice;
    }

    public void setTotalGrossPrice(Double totalGrossPrice) {
        this.totalGrossPrice = totalGrossPrice;
    }

    public Integer getEmployeeNo() {
        return this.employeeNo;
    }

    public void setEmployeeNo(Integer employeeNo) {
        this.employeeNo = employeeNo;
    }

    public String getEmployeeNm() {
        return this.employeeNm;
    }

    public void setEmployeeNm(String employeeNm) {
        this.employeeNm = employeeNm;
    }

    public Integer getCustomerNo() {
        return this.customerNo;
    }

    public void setCustomerNo(Integer customerNo) {
        this.customerNo = customerNo;
    }

    public String getCustomerFirstNm() {
        return this.customerFirstNm;
    }

    public void setCustomerFirstNm(String customerFirstNm) {
        this.customerFirstNm = customerFirstNm;
    }

    public String getCustomerContactNm() {
        return this.customerContactNm;
    }

    public void setCustomerContactNm(String customerContactNm) {
        this.customerContactNm = customerContactNm;
    }

    public String getBuNm1() {
        return this.buNm1;
    }

    public void setBuNm1(String buNm1) {
        this.buNm1 = buNm1;
    }

    public String getBuNm2() {
        return this.buNm2;
    }

    public void setBuNm2(String buNm2) {
        this.buNm2 = buNm2;
    }

    public String getBuStreet() {
        return this.buStreet;
    }

    public void setBuStreet(String buStreet) {
        this.buStreet = buStreet;
    }

    public String getBuPostalCd() {
        return this.buPostalCd;
    }

    public void setBuPostalCd(String buPostalCd) {
        this.buPostalCd = buPostalCd;
    }

    public String getBuCity() {
        return this.buCity;
    }

    public void setBuCity(String buCity) {
        this.buCity = buCity;
    }

    public String getBuCountryCd() {
        return this.buCountryCd;
    }

    public void setBuCountryCd(String buCountryCd) {
        this.buCountryCd = buCountryCd;
    }

    public String getBuTaxId() {
        return this.buTaxId;
    }

    public void setBuTaxId(String buTaxId) {
        this.buTaxId = buTaxId;
    }

    public String getBuEuTaxId() {
        return this.buEuTaxId;
    }

    public void setBuEuTaxId(String buEuTaxId) {
        this.buEuTaxId = buEuTaxId;
    }

    public String getBuNoteFormUrl() {
        return this.buNoteFormUrl;
    }

    public void setBuNoteFormUrl(String buNoteFormUrl) {
        this.buNoteFormUrl = buNoteFormUrl;
    }

    public String getMachineRd() {
        return this.machineRd;
    }

    public void setMachineRd(String machineRd) {
        this.machineRd = machineRd;
    }

    public String getJwsSignature() {
        return this.jwsSignature;
    }

    public void setJwsSignature(String jwsSignature) {
        this.jwsSignature = jwsSignature;
    }

    /**
     * Builds tenant;posCd;salesInvId with two separators. SalesInvPosition and SalesInvPayment
     * keys start with the same three parts and then add their own id. A child key therefore begins
     * with this key plus a semicolon when the shared values match.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getSalesInvId());
        return key;
    }
}
