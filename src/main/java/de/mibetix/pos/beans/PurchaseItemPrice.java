/*
 * Holds one price row for an item as nullable fields with plain getters and setters, and builds
 * its identity string in getKey from six of those fields joined by semicolons. Every field is a
 * boxed type, String or Date, so a new instance holds null everywhere until the setters run.
 * Contact, supplier, currency and the three price fields are carried as data but never enter the
 * key.
 */
package de.mibetix.pos.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

public class PurchaseItemPrice extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private Integer contactNo;

    private Integer companyNo;

    private Integer departmentNo;

    private Integer supplierNo;

    private Integer stockNo;

    private String itemCd;

    /**
     * Part of the key, so rows for the same tenant, company, department, stock and item are told
     * apart by this timestamp. The setter keeps the caller's Date object itself rather than a
     * copy, so changing that Date later also changes what getKey returns.
     */
    private Date priceTs;

    private String currencyCd;

    private Double itemNetPrice;

    private Double grossPrice;

    private Double itemGrossPrice;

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

    public Integer getSupplierNo() {
        return this.supplierNo;
    }

    public void setSupplierNo(Integer supplierNo) {
        this.supplierNo = supplierNo;
    }

    public Integer getStockNo() {
        return this.stockNo;
    }

    public void setStockNo(Integer stockNo) {
        this.stockNo = stockNo;
    }

    public String getItemCd() {
        return this.itemCd;
    }

    public void setItemCd(String itemCd) {
        this.itemCd = itemCd;
    }

    public Date getPriceTs() {
        return this.priceTs;
    }

    public void setPriceTs(Date priceTs) {
        this.priceTs = priceTs;
    }

    public String getCurrencyCd() {
        return this.currencyCd;
    }

    public void setCurrencyCd(String currencyCd) {
        this.currencyCd = currencyCd;
    }

    public Double getItemNetPrice() {
        return this.itemNetPrice;
    }

    public void setItemNetPrice(Double itemNetPrice) {
        this.itemNetPrice = itemNetPrice;
    }

    public Double getGrossPrice() {
        return this.grossPrice;
    }

    public void setGrossPrice(Double grossPrice) {
        this.grossPrice = grossPrice;
    }

    public Double getItemGrossPrice() {
        return this.itemGrossPrice;
    }

    public void setItemGrossPrice(Double itemGrossPrice) {
        this.itemGrossPrice = itemGrossPrice;
    }

    /**
     * Builds tenant;company;department;stock;item;priceTs from getKeyMember results: six parts and
     * five separators in fixed order, with no separator before the first part. supplierNo and
     * contactNo are left out, so two rows that differ only in those give the same key. Reordering
     * these lines changes every key produced, and keys built before and after such a change would
     * not match.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getCompanyNo());
        key += ";" + getKeyMember(this.getDepartmentNo());
        key += ";" + getKeyMember(this.getStockNo());
        key += ";" + getKeyMember(this.getItemCd());
        key += ";" + getKeyMember(this.getPriceTs());
        return key;
    }
}
