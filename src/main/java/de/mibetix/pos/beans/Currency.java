/*
 * Row type for a currency per tenant, built on TRow. The key is the tenant plus the currency code,
 * and the symbol is data only.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class Currency extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String currencyCd;

    private String currencySymbol;

    public Integer getTenantNo() {
        return this.tenantNo;
    }

    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }

    public String getCurrencyCd() {
        return this.currencyCd;
    }

    public void setCurrencyCd(String currencyCd) {
        this.currencyCd = currencyCd;
    }

    public String getCurrencySymbol() {
        return this.currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    /**
     * Builds two ';'-separated parts; a changed currencySymbol leaves the key unchanged.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getCurrencyCd());
        return key;
    }
}
