/*
 * Holds one client's login for the JSON service. userId, loginNm, userNm, password, employeeNo and
 * pinCode are set only by a constructor, since they have getters but no setters. employeeNm,
 * companyNo, terminalCd, drawerNo and planetWsUri start null and may be set afterwards.
 */
package net.rl.obj.json.transaction;

import java.io.Serializable;

/**
 * The login of a JSON client: the user and, after a PIN login, the employee, plus the terminal
 * and drawer the client works at.
 */
public class Session implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed types, so that a value that is absent is null rather than 0.
     */
    private Integer userId;
    private String loginNm;
    private String userNm;
    private String password;
    private Integer employeeNo;
    private String pinCode;
    private String employeeNm;
    private Integer companyNo;
    private String terminalCd;
    private Integer drawerNo;
    private String planetWsUri;

    /**
     * Leaves employeeNo and pinCode null. AuditLog then writes a null employee for entries made in
     * such a session.
     */
    public Session(Integer userId, String loginNm, String userNm, String password) {
        this.userId = userId;
        this.loginNm = loginNm;
        this.userNm = userNm;
        this.password = password;
    }

    /**
     * Delegates first, so that the four shared fields are set in one place and only the employee
     * pair is added here.
     */
    public Session(Integer userId, String loginNm, String userNm, String password, Integer employeeNo, String pinCode) {
        this(userId, loginNm, userNm, password);
        this.employeeNo = employeeNo;
        this.pinCode = pinCode;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getLoginNm() {
        return loginNm;
    }

    public String getUserNm() {
        return userNm;
    }

    public String getPassword() {
        return password;
    }

    public Integer getEmployeeNo() {
        return employeeNo;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getEmployeeNm() {
        return employeeNm;
    }

    /**
     * This setter and the others below have no checks, so a later call simply replaces the earlier
     * value.
     */
    public void setEmployeeNm(String employeeNm) {
        this.employeeNm = employeeNm;
    }

    public Integer getCompanyNo() {
        return companyNo;
    }

    public void setCompanyNo(Integer companyNo) {
        this.companyNo = companyNo;
    }

    public String getTerminalCd() {
        return terminalCd;
    }

    public void setTerminalCd(String terminalCd) {
        this.terminalCd = terminalCd;
    }

    public Integer getDrawerNo() {
        return drawerNo;
    }

    public void setDrawerNo(Integer drawerNo) {
        this.drawerNo = drawerNo;
    }

    public String getPlanetWsUri() {
        return planetWsUri;
    }

    public void setPlanetWsUri(String planetWsUri) {
        this.planetWsUri = planetWsUri;
    }

}
