/*
 * Describes one instance of a sales price list, with plain getters and setters. It holds six
 * identifying fields, a name, and a validFrom/validTo date pair, and getKey builds a six-part key
 * from the identifying fields.
 */
package de.mibetix.pos.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

public class SalesPricelistInstance extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private Integer companyNo;

    private Integer departmentNo;

    private Integer marketNo;

    private Integer salesPricelistId;

    /**
     * Several instances of one salesPricelistId share every key part except this one.
     */
    private Integer salesPricelistInstanceId;

    private String salesPricelistInstanceNm;

    /**
     * validFrom and validTo are stored as given. Nothing here checks that either is set or that
     * validFrom comes before validTo. Both hold the caller's Date objects rather than copies, so
     * changing those objects later changes this row.
     */
    private Date validFrom;

    private Date validTo;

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

    public Integer getMarketNo() {
        return this.marketNo;
    }

    public void setMarketNo(Integer marketNo) {
        this.marketNo = marketNo;
    }

    public Integer getSalesPricelistId() {
        return this.salesPricelistId;
    }

    public void setSalesPricelistId(Integer salesPricelistId) {
        this.salesPricelistId = salesPricelistId;
    }

    public Integer getSalesPricelistInstanceId() {
        return this.salesPricelistInstanceId;
    }

    public void setSalesPricelistInstanceId(Integer salesPricelistInstanceId) {
        this.salesPricelistInstanceId = salesPricelistInstanceId;
    }

    public String getSalesPricelistInstanceNm() {
        return this.salesPricelistInstanceNm;
    }

    public void setSalesPricelistInstanceNm(String salesPricelistInstanceNm) {
        this.salesPricelistInstanceNm = salesPricelistInstanceNm;
    }

    public Date getValidFrom() {
        return this.validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return this.validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    /**
     * Builds tenant;company;department;market;salesPricelistId;salesPricelistInstanceId. The name
     * and the validity dates are not included, so renaming the instance or changing its dates
     * keeps the key. SalesItemPrice repeats these six parts at the start of its own key.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getCompanyNo());
        key += ";" + getKeyMember(this.getDepartmentNo());
        key += ";" + getKeyMember(this.getMarketNo());
        key += ";" + getKeyMember(this.getSalesPricelistId());
        key += ";" + getKeyMember(this.getSalesPricelistInstanceId());
        return key;
    }
}
