/*
 * Row type for a sales invoice of a till, built on TRow. It holds only its key fields: tenant,
 * till code and invoice id.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class DSalesInv extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private Integer salesInvId;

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

    /**
     * Builds three ';'-separated parts; DSalesInvPayment repeats these three as the start of its
     * own key.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getSalesInvId());
        return key;
    }
}
