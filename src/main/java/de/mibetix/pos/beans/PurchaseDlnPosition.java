/*
 * Holds one PurchaseDlnPosition record as a TRow with itemCd, itemNm and amount. getKey joins
 * tenantNo, posCd, purchaseDlnId and purchaseDlnPositionId. The first three parts match
 * PurchaseDln's key for the same values.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class PurchaseDlnPosition extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private Integer purchaseDlnId;

    private Integer purchaseDlnPositionId;

    /**
     * itemCd and itemNm are stored here as plain Strings. Nothing in this class looks them up in
     * Item or keeps itemNm in step with Item's itemNm.
     */
    private String itemCd;

    private String itemNm;

    /**
     * amount is a nullable Double. Unlike DStockDlnPosition, there is no directionType here, so
     * any direction has to be carried by the amount's value itself.
     */
    private Double amount;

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

    public Integer getPurchaseDlnPositionId() {
        return this.purchaseDlnPositionId;
    }

    public void setPurchaseDlnPositionId(Integer purchaseDlnPositionId) {
        this.purchaseDlnPositionId = purchaseDlnPositionId;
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

    public Double getAmount() {
        return this.amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * Four parts in the order tenantNo;posCd;purchaseDlnId;purchaseDlnPositionId. Positions of one
     * PurchaseDln can differ only in the last part.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getPurchaseDlnId());
        key += ";" + getKeyMember(this.getPurchaseDlnPositionId());
        return key;
    }
}
