/*
 * Holds one Item record as a TRow: name, two EAN strings, group and tax codes, and four Boolean
 * flags. getKey joins tenantNo, companyNo, departmentNo and itemCd, the same first three fields
 * DepartmentProperty uses. itemEan and itemEan2 stay outside the key, so two items with the same
 * EAN still get different keys when their itemCd differs.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class Item extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private Integer companyNo;

    private Integer departmentNo;

    /**
     * itemCd is the last key part. Renaming it through setItemCd changes the key, while setItemNm
     * does not.
     */
    private String itemCd;

    private String itemNm;

    /**
     * itemEan and itemEan2 are independent Strings. Nothing here checks their format or length, or
     * that they differ from each other.
     */
    private String itemEan;

    private String itemEan2;

    private String itemGroupCd;

    private String taxCd;

    /**
     * sellable, unselectable, isPackage and stockable are Boolean objects, so each can be true,
     * false or null. if (item.getSellable()) throws NullPointerException when the value is null,
     * while Boolean.TRUE.equals(item.getSellable()) treats null as false.
     */
    private Boolean sellable;

    private Boolean unselectable;

    private Boolean isPackage;

    private Boolean stockable;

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

    public String getItemCd() {
        return this.itemCd;
    }

    public void setItemCd(String itemCd) {
        this.itemCd = itemCd;
    }

    public String getItemNm() {
        return this.itemNm;
    }

    public void setItemNm(String itemNm) {
        this.itemNm = itemNm;
    }

    public String getItemEan() {
        return this.itemEan;
    }

    public void setItemEan(String itemEan) {
        this.itemEan = itemEan;
    }

    public String getItemEan2() {
        return this.itemEan2;
    }

    public void setItemEan2(String itemEan2) {
        this.itemEan2 = itemEan2;
    }

    public String getItemGroupCd() {
        return this.itemGroupCd;
    }

    public void setItemGroupCd(String itemGroupCd) {
        this.itemGroupCd = itemGroupCd;
    }

    public String getTaxCd() {
        return this.taxCd;
    }

    public void setTaxCd(String taxCd) {
        this.taxCd = taxCd;
    }

    public Boolean getSellable() {
        return this.sellable;
    }

    public void setSellable(Boolean sellable) {
        this.sellable = sellable;
    }

    public Boolean getUnselectable() {
        return this.unselectable;
    }

    public void setUnselectable(Boolean unselectable) {
        this.unselectable = unselectable;
    }

    public Boolean getIsPackage() {
        return this.isPackage;
    }

    public void setIsPackage(Boolean isPackage) {
        this.isPackage = isPackage;
    }

    public Boolean getStockable() {
        return this.stockable;
    }

    public void setStockable(Boolean stockable) {
        this.stockable = stockable;
    }

    /**
     * Four parts in the order tenantNo;companyNo;departmentNo;itemCd. The same itemCd in two
     * departments differs only in the third part.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getCompanyNo());
        key += ";" + getKeyMember(this.getDepartmentNo());
        key += ";" + getKeyMember(this.getItemCd());
        return key;
    }
}
