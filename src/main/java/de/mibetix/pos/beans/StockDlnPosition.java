/*
 * Stores one position of a StockDln: the header's three key fields, plus stockDlnPositionId, item
 * code and name, an amount, a direction code, gross and net prices, a stock revision type number
 * and name, and an inventory process amount. All are nullable fields with plain accessors, and
 * none is computed from another here. getKey extends the header key with the position id.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class StockDlnPosition extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private Integer stockDlnId;

    private Integer stockDlnPositionId;

    private String itemCd;

    private String itemNm;

    /**
     * amount and inventoryProcessAmount are two separate Doubles. Nothing here compares them or
     * derives one from the other.
     */
    private Double amount;

    /**
     * Integer code held as given. The sign of amount is not tied to it in this class.
     */
    private Integer directionType;

    private Double positionGrossPrice;

    private Double positionNetPrice;

    /**
     * stockRevisionTypeNo and stockRevisionTypeNm are stored separately. The name is not looked up
     * from the number, and nothing here keeps the two matched.
     */
    private Integer stockRevisionTypeNo;

    private String stockRevisionTypeNm;

    private Double inventoryProcessAmount;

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

    public Integer getStockDlnId() {
        return this.stockDlnId;
    }

    public void setStockDlnId(Integer stockDlnId) {
        this.stockDlnId = stockDlnId;
    }

    public Integer getStockDlnPositionId() {
        return this.stockDlnPositionId;
    }

    public void setStockDlnPositionId(Integer stockDlnPositionId) {
        this.stockDlnPositionId = stockDlnPositionId;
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

    public Integer getDirectionType() {
        return this.directionType;
    }

    public void setDirectionType(Integer directionType) {
        this.directionType = directionType;
    }

    public Double getPositionGrossPrice() {
        return this.positionGrossPrice;
    }

    public void setPositionGrossPrice(Double positionGrossPrice) {
        this.positionGrossPrice = positionGrossPrice;
    }

    public Double getPositionNetPrice() {
        return this.positionNetPrice;
    }

    public void setPositionNetPrice(Double positionNetPrice) {
        this.positionNetPrice = positionNetPrice;
    }

    public Integer getStockRevisionTypeNo() {
        return this.stockRevisionTypeNo;
    }

    public void setStockRevisionTypeNo(Integer stockRevisionTypeNo) {
        this.stockRevisionTypeNo = stockRevisionTypeNo;
    }

    public String getStockRevisionTypeNm() {
        return this.stockRevisionTypeNm;
    }

    public void setStockRevisionTypeNm(String stockRevisionTypeNm) {
        this.stockRevisionTypeNm = stockRevisionTypeNm;
    }

    public Double getInventoryProcessAmount() {
        return this.inventoryProcessAmount;
    }

    public void setInventoryProcessAmount(Double inventoryProcessAmount) {
        this.inventoryProcessAmount = inventoryProcessAmount;
    }

    /**
     * Builds tenant;posCd;stockDlnId;stockDlnPositionId. The first three parts match
     * StockDln.getKey in order, so positions of one header share that prefix and differ only in
     * stockDlnPositionId.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getStockDlnId());
        key += ";" + getKeyMember(this.getStockDlnPositionId());
        return key;
    }
}
