package de.mibetix.pos.db;

import de.mibetix.pos.beans.Businessunit;

/**
 * Selects the business unit of a context: its tenant, company, department and business unit,
 * and its POS code when the context has one.
 */
public class BusinessunitImpl extends Businessunit {

    private static final long serialVersionUID = 1L;

    public BusinessunitImpl(IPosContextProvider provider) {
        this.setTenantNo(provider.getTenantNo());
        this.setCompanyNo(provider.getCompanyNo());
        this.setDepartmentNo(provider.getDepartmentNo());
        this.setBusinessunitNo(provider.getBusinessunitNo());
        this.setPosCdHint(provider.getPosCd());
    }
}
