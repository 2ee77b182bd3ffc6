/*
 * Stores one position of a SalesDln, with plain getters and setters. It holds the parent's three
 * key fields plus its own salesDlnPositionId, an item code, a name and an amount.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class SalesDlnPosition extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private Integer salesDlnId;

    private Integer salesDlnPositionId;

    private String itemCd;

    private String itemNm;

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

    public Integer getSalesDlnId() {
        return this.salesDlnId;
    }

    public void setSalesDlnId(Integer salesDlnId) {
        this.salesDlnId = salesDlnId;
    }

    public Integer getSalesDlnPositionId() {
        return this.salesDlnPositionId;
    }

    public void setSalesDlnPositionId(Integer salesDlnPositionId) {
        this.salesDlnPositionId = salesDlnPositionId;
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
     * Repeats the SalesDln key order (tenant, posCd, salesDlnId) and appends salesDlnPositionId as
     * a fourth part. Each position key therefore begins with its header's key followed by a
     * semicolon, as long as getKeyMember formats the shared values the same way in both classes.
     * Positions of one header differ only in the last part.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getSalesDlnId());
        key += ";" + getKeyMember(this.getSalesDlnPositionId());
        return key;
    }
}
