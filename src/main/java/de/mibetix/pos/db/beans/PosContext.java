/*
 * Holds the organisation keys of the till the service works for. getInstance fills every field
 * from the responder's settings. The setters can replace the numeric keys afterwards, but the POS
 * code has no setter.
 */
package de.mibetix.pos.db.beans;

import java.io.Serializable;

import net.rl.obj.json.transaction.IResponder;

/**
 * Where the service works: tenant, company, department, business unit and till (POS code).
 */
public class PosContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;
    private Integer companyNo;
    private Integer departmentNo;
    private Integer businessunitNo;
    /**
     * Only getInstance writes this field, so it always holds the pos-cd setting that was read.
     */
    private String posCd;

    /** The context of the service's settings tenant-no, company-no, department-no, businessunit-no (default 0) and pos-cd. */
    public static PosContext getInstance(IResponder response) {
        // getIntProperty is given 0 as the default, so a missing number setting gives 0 rather
        // than null; for example, with no department-no setting, getDepartmentNo answers 0.
        PosContext ctx = new PosContext();
        ctx.tenantNo = response.getIntProperty("tenant-no", 0);
        ctx.companyNo = response.getIntProperty("company-no", 0);
        ctx.departmentNo = response.getIntProperty("department-no", 0);
        ctx.businessunitNo = response.getIntProperty("businessunit-no", 0);
        // pos-cd is read with no default, unlike the numeric keys above.
        ctx.posCd = response.getProperty("pos-cd");
        return ctx;
    }

    public Integer getTenantNo() {
        return this.tenantNo;
    }

    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }

    public Integer getCompanyNo() {
        return this.companyNo;
    }

    public void setCompanyNo(Integer companyNo) {
        this.companyNo = companyNo;
    }

    public Integer getDepartmentNo() {
        return this.departmentNo;
    }

    public void setDepartmentNo(Integer departmentNo) {
        this.departmentNo = departmentNo;
    }

    public Integer getBusinessunitNo() {
        return this.businessunitNo;
    }

    public void setBusinessunitNo(Integer businessunitNo) {
        this.businessunitNo = businessunitNo;
    }

    public String getPosCd() {
        return this.posCd;
    }
}
