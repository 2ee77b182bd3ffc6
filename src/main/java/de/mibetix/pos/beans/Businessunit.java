/*
 * Row type for a business unit, built on TRow: plain accessors for eight fields plus getKey, which
 * builds the row's identity from four of them. posCdHint, marketNo, stockNo and buNoteFormUrl are
 * data only and do not affect the key.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class Businessunit extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private Integer companyNo;

    private Integer departmentNo;

    private Integer businessunitNo;

    private String posCdHint;

    private Integer marketNo;

    private Integer stockNo;

    private String buNoteFormUrl;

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

    public String getPosCdHint() {
        return this.posCdHint;
    }

    public void setPosCdHint(String posCdHint) {
        this.posCdHint = posCdHint;
    }

    public Integer getMarketNo() {
        return this.marketNo;
    }

    public void setMarketNo(Integer marketNo) {
        this.marketNo = marketNo;
    }

    public Integer getStockNo() {
        return this.stockNo;
    }

    public void setStockNo(Integer stockNo) {
        this.stockNo = stockNo;
    }

    public String getBuNoteFormUrl() {
        return this.buNoteFormUrl;
    }

    public void setBuNoteFormUrl(String buNoteFormUrl) {
        this.buNoteFormUrl = buNoteFormUrl;
    }

    /**
     * Joins the getKeyMember results for tenant, company, department and business unit number with
     * ';' in that order, giving four parts and three separators. Reordering the calls changes
     * every key. Rows that differ only in the other four fields get the same key.
     */
    @Override
    public String getKey() {
        // Starting from an empty string keeps the key free of a leading separator; only the later
        // parts add ';'.
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getCompanyNo());
        key += ";" + getKeyMember(this.getDepartmentNo());
        key += ";" + getKeyMember(this.getBusinessunitNo());
        return key;
    }
}
