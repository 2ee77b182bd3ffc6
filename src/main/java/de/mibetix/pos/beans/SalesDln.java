/*
 * Carries the header fields of one SalesDln row as nullable values with plain accessors. It
 * identifies the row through getKey by tenantNo, posCd and salesDlnId only.
 */
package de.mibetix.pos.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

public class SalesDln extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private Integer salesDlnId;

    private Integer companyNo;

    private Date salesDlnTs;

    private String customerNm;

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

    public Integer getSalesDlnId() {
        return this.salesDlnId;
    }

    public void setSalesDlnId(Integer salesDlnId) {
        this.salesDlnId = salesDlnId;
    }

    public Integer getCompanyNo() {
        return this.companyNo;
    }

    public void setCompanyNo(Integer companyNo) {
        this.companyNo = companyNo;
    }

    public Date getSalesDlnTs() {
        return this.salesDlnTs;
    }

    public void setSalesDlnTs(Date salesDlnTs) {
        this.salesDlnTs = salesDlnTs;
    }

    public String getCustomerNm() {
        return this.customerNm;
    }

    public void setCustomerNm(String customerNm) {
        this.customerNm = customerNm;
    }

    public String getStockNm() {
        return this.stockNm;
    }

    public void setStockNm(String stockNm) {
        this.stockNm = stockNm;
    }

    /**
     * Joins three parts with two semicolons in the order tenant, posCd, salesDlnId. companyNo, the
     * timestamp and the two name strings stay out of the key, so editing them keeps the row's
     * identity. Changing any of the three key fields gives a new key. SalesDlnPosition starts its
     * own key with the same three parts in the same order.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getSalesDlnId());
        return key;
    }
}
