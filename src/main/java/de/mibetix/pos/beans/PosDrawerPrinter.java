/*
 * Stores a printerNm for a tenantNo, posCd, drawerNo and printerType as a TRow. All fields except
 * printerNm form the key. One drawer can therefore hold one printerNm per printerType, each under
 * its own key.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class PosDrawerPrinter extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private Integer drawerNo;

    /**
     * printerType is the last key part, so changing it gives the row a different key. Its values
     * are not checked here.
     */
    private Integer printerType;

    private String printerNm;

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

    public Integer getDrawerNo() {
        return this.drawerNo;
    }

    public void setDrawerNo(Integer drawerNo) {
        this.drawerNo = drawerNo;
    }

    public Integer getPrinterType() {
        return this.printerType;
    }

    public void setPrinterType(Integer printerType) {
        this.printerType = printerType;
    }

    public String getPrinterNm() {
        return this.printerNm;
    }

    public void setPrinterNm(String printerNm) {
        this.printerNm = printerNm;
    }

    /**
     * Four parts joined with ";" in the order tenantNo;posCd;drawerNo;printerType. Only printerNm
     * can change without changing the key.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getDrawerNo());
        key += ";" + getKeyMember(this.getPrinterType());
        return key;
    }
}
