/*
 * Holds only tenantNo as a TRow, and getKey returns getKeyMember of that one field, so all
 * instances with equal tenantNo produce equal keys.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class EmployeeContract extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    public Integer getTenantNo() {
        return this.tenantNo;
    }

    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }

    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        return key;
    }
}
