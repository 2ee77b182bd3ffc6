/*
 * Holds esafeOwnerCd, esafeSiteCd and esafeStationCd for one tenantNo and posCd as a TRow. getKey
 * uses only tenantNo and posCd, so every instance with equal values for those two gets the same
 * key, whatever its esafe codes.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class PosEsafe extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    /**
     * The three esafe codes are plain Strings outside the key. Nothing here checks them or ties
     * them to each other.
     */
    private String esafeOwnerCd;

    private String esafeSiteCd;

    private String esafeStationCd;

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

    public String getEsafeOwnerCd() {
        return this.esafeOwnerCd;
    }

    public void setEsafeOwnerCd(String esafeOwnerCd) {
        this.esafeOwnerCd = esafeOwnerCd;
    }

    public String getEsafeSiteCd() {
        return this.esafeSiteCd;
    }

    public void setEsafeSiteCd(String esafeSiteCd) {
        this.esafeSiteCd = esafeSiteCd;
    }

    public String getEsafeStationCd() {
        return this.esafeStationCd;
    }

    public void setEsafeStationCd(String esafeStationCd) {
        this.esafeStationCd = esafeStationCd;
    }

    /**
     * The key has two parts, tenantNo;posCd, built the same way as the first two parts of
     * PosPayment's and PosDrawerPrinter's keys.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        return key;
    }
}
