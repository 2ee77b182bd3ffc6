package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class PurchaseDln extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private Integer purchaseDlnId;

    private Integer companyNo;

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

    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getPurchaseDlnId());
        return key;
    }
}
