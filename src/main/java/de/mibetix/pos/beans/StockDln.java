/*
 * Holds the header of one StockDln: the key fields tenantNo, posCd and stockDlnId, plus company
 * and department numbers, a type code, a timestamp, several name and comment strings, a stock
 * revision type number, and an inventory process name and state. Every field is a nullable boxed
 * value, Date or String with a direct getter and setter, and no field is derived from another.
 * getKey uses only the three key fields, and StockDlnPosition repeats them before its own id.
 */
package de.mibetix.pos.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;

public class StockDln extends TRow {

    private static final long serialVersionUID = 1L;

    private Integer tenantNo;

    private String posCd;

    private Integer stockDlnId;

    private Integer companyNo;

    private Integer departmentNo;

    /**
     * Integer code stored as given. This class never interprets it or checks it against
     * sinkStockNm or the inventory fields.
     */
    private Integer stockDlnType;

    private Date stockDlnTs;

    private String stockNm;

    private String employeeNm;

    private String stockDlnComment;

    /**
     * stockNm and sinkStockNm are both held as text, not as numeric references like companyNo or
     * departmentNo.
     */
    private String sinkStockNm;

    private String stockDlnUsage;

    /**
     * StockDlnPosition has a field of the same name. The two are separate fields, and nothing here
     * keeps them equal.
     */
    private Integer stockRevisionTypeNo;

    private String inventoryProcessNm;

    /**
     * Integer state code that is not interpreted here. It is null until set.
     */
    private Integer inventoryProcessState;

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

    public Integer getStockDlnId() {
        return this.stockDlnId;
    }

    public void setStockDlnId(Integer stockDlnId) {
        this.stockDlnId = stockDlnId;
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

    public Integer getStockDlnType() {
        return this.stockDlnType;
    }

    public void setStockDlnType(Integer stockDlnType) {
        this.stockDlnType = stockDlnType;
    }

    public Date getStockDlnTs() {
        return this.stockDlnTs;
    }

    public void setStockDlnTs(Date stockDlnTs) {
        this.stockDlnTs = stockDlnTs;
    }

    public String getStockNm() {
        return this.stockNm;
    }

    public void setStockNm(String stockNm) {
        this.stockNm = stockNm;
    }

    public String getEmployeeNm() {
        return this.employeeNm;
    }

    public void setEmployeeNm(String employeeNm) {
        this.employeeNm = employeeNm;
    }

    public String getStockDlnComment() {
        return this.stockDlnComment;
    }

    public void setStockDlnComment(String stockDlnComment) {
        this.stockDlnComment = stockDlnComment;
    }

    public String getSinkStockNm() {
        return this.sinkStockNm;
    }

    public void setSinkStockNm(String sinkStockNm) {
        this.sinkStockNm = sinkStockNm;
    }

    public String getStockDlnUsage() {
        return this.stockDlnUsage;
    }

    public void setStockDlnUsage(String stockDlnUsage) {
        this.stockDlnUsage = stockDlnUsage;
    }

    public Integer getStockRevisionTypeNo() {
        return this.stockRevisionTypeNo;
    }

    public void setStockRevisionTypeNo(Integer stockRevisionTypeNo) {
        this.stockRevisionTypeNo = stockRevisionTypeNo;
    }

    public String getInventoryProcessNm() {
        return this.inventoryProcessNm;
    }

    public void setInventoryProcessNm(String inventoryProcessNm) {
        this.inventoryProcessNm = inventoryProcessNm;
    }

    public Integer getInventoryProcessState() {
        return this.inventoryProcessState;
    }

    public void setInventoryProcessState(Integer inventoryProcessState) {
        this.inventoryProcessState = inventoryProcessState;
    }

    /**
     * Builds tenant;posCd;stockDlnId with two separators. Company, department and type are not
     * part of the key, so changing them keeps the row's identity.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getStockDlnId());
        return key;
    }
}
