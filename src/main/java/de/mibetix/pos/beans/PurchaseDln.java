/*
 * Holds one PurchaseDln header as a TRow, keyed by tenantNo, posCd and purchaseDlnId joined with
 * ";". companyNo, purchaseDlnTs, purchaseDlnCd, supplierNm and stockNm sit outside the key. These
 * three key parts are also the first three of PurchaseDlnPosition's key, in the same order.
 */
package de.mibetix.pos.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

public class PurchaseDln extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private Integer purchaseDlnId;

    /**
     * Unlike DStockDln, there is only companyNo here and no departmentNo beside it.
     */
    private Integer companyNo;

    /**
     * The same Date object is stored and returned without copying, so changes made through the
     * returned reference show up in this row.
     */
    private Date purchaseDlnTs;

    /**
     * purchaseDlnCd is a String kept apart from the Integer purchaseDlnId key. Two records can
     * share a purchaseDlnCd and still get different keys.
     */
    private String purchaseDlnCd;

    private String supplierNm;

    private String stockNm;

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

    public Integer getPurchaseDlnId() {
        return this.purchaseDlnId;
    }

    public void setPurchaseDlnId(Integer purchaseDlnId) {
        this.purchaseDlnId = purchaseDlnId;
    }

    public Integer getCompanyNo() {
        return this.companyNo;
    }

    public void setCompanyNo(Integer companyNo) {
        this.companyNo = companyNo;
    }

    public Date getPurchaseDlnTs() {
        return this.purchaseDlnTs;
    }

    public void setPurchaseDlnTs(Date purchaseDlnTs) {
        this.purchaseDlnTs = purchaseDlnTs;
    }

    public String getPurchaseDlnCd() {
        return this.purchaseDlnCd;
    }

    public void setPurchaseDlnCd(String purchaseDlnCd) {
        this.purchaseDlnCd = purchaseDlnCd;
    }

    public String getSupplierNm() {
        return this.supplierNm;
    }

    public void setSupplierNm(String supplierNm) {
        this.supplierNm = supplierNm;
    }

    public String getStockNm() {
        return this.stockNm;
    }

    public void setStockNm(String stockNm) {
        this.stockNm = stockNm;
    }

    /**
     * Three parts, tenantNo;posCd;purchaseDlnId, appended in the same order as DStockDln's key,
     * with purchaseDlnId in the third place.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getPurchaseDlnId());
        return key;
    }
}
