/*
 * Holds one price row for an item: eight identifying fields, plus a gross price, a special-price
 * flag and two commission values, all nullable with plain accessors. The first six parts of getKey
 * match SalesPricelistInstance.getKey field for field and in the same order. itemCd and
 * itemProfessionNo follow them. Each item price key therefore begins with the key of the matching
 * SalesPricelistInstance.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class SalesItemPrice extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private Integer companyNo;

    private Integer departmentNo;

    private Integer marketNo;

    private Integer salesPricelistId;

    private Integer salesPricelistInstanceId;

    private String itemCd;

    /**
     * Part of the key, so the same item in the same price list instance can hold several prices
     * that differ only in this number.
     */
    private Integer itemProfessionNo;

    private Double itemGrossPrice;

    /**
     * Boxed Boolean that can be true, false or null. Nothing here ties it to itemGrossPrice.
     */
    private Boolean specialPrice;

    /**
     * commissionOnSales and commissionPrice are stored independently. This class derives neither
     * of them from itemGrossPrice.
     */
    private Double commissionOnSales;

    private Double commissionPrice;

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

    public String getItemCd() {
        return this.itemCd;
    }

    public void setItemCd(String itemCd) {
        this.itemCd = itemCd;
    }

    public Integer getItemProfessionNo() {
        return this.itemProfessionNo;
    }

    public void setItemProfessionNo(Integer itemProfessionNo) {
        this.itemProfessionNo = itemProfessionNo;
    }

    public Double getItemGrossPrice() {
        return this.itemGrossPrice;
    }

    public void setItemGrossPrice(Double itemGrossPrice) {
        this.itemGrossPrice = itemGrossPrice;
    }

    public Boolean getSpecialPrice() {
        return this.specialPrice;
    }

    public void setSpecialPrice(Boolean specialPrice) {
        this.specialPrice = specialPrice;
    }

    public Double getCommissionOnSales() {
        return this.commissionOnSales;
    }

    public void setCommissionOnSales(Double commissionOnSales) {
        this.commissionOnSales = commissionOnSales;
    }

    public Double getCommissionPrice() {
        return this.commissionPrice;
    }

    public void setCommissionPrice(Double commissionPrice) {
        this.commissionPrice = commissionPrice;
    }

    /**
     * Eight parts joined by seven semicolons in fixed order. A null part is still passed to
     * getKeyMember. Changing the order of the first six would stop these keys sharing their
     * leading parts with SalesPricelistInstance keys.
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
        key += ";" + getKeyMember(this.getItemCd());
        key += ";" + getKeyMember(this.getItemProfessionNo());
        return key;
    }
}
