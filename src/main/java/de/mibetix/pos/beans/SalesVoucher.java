/*
 * Holds only the three fields that make up a SalesVoucher's identity, tenantNo, posCd and
 * salesVoucherId, with plain accessors.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class SalesVoucher extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private Integer salesVoucherId;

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

    public Integer getSalesVoucherId() {
        return this.salesVoucherId;
    }

    public void setSalesVoucherId(Integer salesVoucherId) {
        this.salesVoucherId = salesVoucherId;
    }

    /**
     * Joins the three fields as tenant;posCd;salesVoucherId. The class has no other fields, so the
     * key covers every value the row holds.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getSalesVoucherId());
        return key;
    }
}
