package de.mibetix.pos.db;

/**
 * The organisation a reader works in: tenant, company, department, business unit and POS code;
 * any of them may be null where the context has none.
 */
public interface IPosContextProvider {

    public Integer getTenantNo();

    public Integer getCompanyNo();

    public Integer getDepartmentNo();

    public Integer getBusinessunitNo();

    public String getPosCd();
}
