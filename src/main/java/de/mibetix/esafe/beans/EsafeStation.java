/*
 * Serializable holder for the four identifying values of an eSafe station. The values are set and
 * read through plain accessors with no checks, so any of them may be null.
 */
package de.mibetix.esafe.beans;

import java.io.Serializable;

/**
 * The eSafe station a backup belongs to: tenant, owner, site and station code.
 */
public class EsafeStation implements Serializable {

    /**
     * Fixed at 1L so a serialized instance stays readable after compatible class changes; changing
     * the value makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Integer tenantNo;
    private String ownerCd;
    private String siteCd;
    private String stationCd;

    public Integer getTenantNo() {
        return this.tenantNo;
    }

    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }

    public String getOwnerCd() {
        return this.ownerCd;
    }

    public void setOwnerCd(String ownerCd) {
        this.ownerCd = ownerCd;
    }

    public String getSiteCd() {
        return this.siteCd;
    }

    public void setSiteCd(String siteCd) {
        this.siteCd = siteCd;
    }

    public String getStationCd() {
        return this.stationCd;
    }

    public void setStationCd(String stationCd) {
        this.stationCd = stationCd;
    }
}
