/*
 * Holds one propertyCd/propertyValue pair beside an EcashTransaction, as a TRow. getKey joins
 * tenantNo, posCd, ecashTerminalCd, ecashTransactionId and propertyCd. The first four parts equal
 * EcashTransaction's key for the same values, and each propertyCd adds its own final part.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class EcashTransactionProperty extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private String ecashTerminalCd;

    private Integer ecashTransactionId;

    /**
     * propertyCd is the only key field not shared with EcashTransaction. propertyValue is a free
     * String outside the key and is not validated here.
     */
    private String propertyCd;

    private String propertyValue;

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

    public String getEcashTerminalCd() {
        return this.ecashTerminalCd;
    }

    public void setEcashTerminalCd(String ecashTerminalCd) {
        this.ecashTerminalCd = ecashTerminalCd;
    }

    public Integer getEcashTransactionId() {
        return this.ecashTransactionId;
    }

    public void setEcashTransactionId(Integer ecashTransactionId) {
        this.ecashTransactionId = ecashTransactionId;
    }

    public String getPropertyCd() {
        return this.propertyCd;
    }

    public void setPropertyCd(String propertyCd) {
        this.propertyCd = propertyCd;
    }

    public String getPropertyValue() {
        return this.propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    /**
     * Five parts joined with ";". Removing propertyCd from the key would make every property of
     * one transaction share the same key.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getEcashTerminalCd());
        key += ";" + getKeyMember(this.getEcashTransactionId());
        key += ";" + getKeyMember(this.getPropertyCd());
        return key;
    }
}
