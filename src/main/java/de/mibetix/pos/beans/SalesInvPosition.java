/*
 * Holds one line of a SalesInv: the parent's key fields, its own salesInvPositionId, item data, an
 * amount, a stockable flag, a tax code and a set of price fields. Each price field has its own
 * independent setter: item price, position gross, tax and net, and the two applied rebate values.
 * None is computed from another here, so any consistency between gross, tax and net depends on
 * whoever sets them. getKey appends salesInvPositionId to the parent's three key parts.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class SalesInvPosition extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private Integer salesInvId;

    private Integer salesInvPositionId;

    private String itemCd;

    private String itemNm;

    /**
     * A Double, so fractional values fit. It is stored as given and is never multiplied by
     * itemPrice in this class.
     */
    private Double amount;

    /**
     * Boxed Boolean: null until set, and unboxing a null value throws NullPointerException.
     */
    private Boolean stockable;

    private String taxCd;

    private Double itemPrice;

    private Double positionGrossPrice;

    private Double positionTaxPrice;

    private Double positionNetPrice;

    /**
     * The two applied rebate fields are separate from positionGrossPrice, and no code here
     * subtracts them. Whether the gross figure already includes them is decided by whoever fills
     * the row.
     */
    private Double appliedPosRebatePrice;

    private Double appliedInvRebatePrice;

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

    public Integer getSalesInvPositionId() {
        return this.salesInvPositionId;
    }

    public void setSalesInvPositionId(Integer salesInvPositionId) {
        this.salesInvPositionId = salesInvPositionId;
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

    public Boolean getStockable() {
        return this.stockable;
    }

    public void setStockable(Boolean stockable) {
        this.stockable = stockable;
    }

    public String getTaxCd() {
        return this.taxCd;
    }

    public void setTaxCd(String taxCd) {
        this.taxCd = taxCd;
    }

    public Double getItemPrice() {
        return this.itemPrice;
    }

    public void setItemPrice(Double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public Double getPositionGrossPrice() {
        return this.positionGrossPrice;
    }

    public void setPositionGrossPrice(Double positionGrossPrice) {
        this.positionGrossPrice = positionGrossPrice;
    }

    public Double getPositionTaxPrice() {
        return this.positionTaxPrice;
    }

    public void setPositionTaxPrice(Double positionTaxPrice) {
        this.positionTaxPrice = positionTaxPrice;
    }

    public Double getPositionNetPrice() {
        return this.positionNetPrice;
    }

    public void setPositionNetPrice(Double positionNetPrice) {
        this.positionNetPrice = positionNetPrice;
    }

    public Double getAppliedPosRebatePrice() {
        return this.appliedPosRebatePrice;
    }

    public void setAppliedPosRebatePrice(Double appliedPosRebatePrice) {
        this.appliedPosRebatePrice = appliedPosRebatePrice;
    }

    public Double getAppliedInvRebatePrice() {
        return this.appliedInvRebatePrice;
    }

    public void setAppliedInvRebatePrice(Double appliedInvRebatePrice) {
        this.appliedInvRebatePrice = appliedInvRebatePrice;
    }

    /**
     * Produces tenant;posCd;salesInvId;salesInvPositionId. Item code and prices stay out of the
     * key, so two lines with the same item on one invoice are told apart only by
     * salesInvPositionId.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getSalesInvId());
        key += ";" + getKeyMember(this.getSalesInvPositionId());
        return key;
    }
}
