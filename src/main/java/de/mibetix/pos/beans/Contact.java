/*
 * Row type for a contact's name, address and contact data, built on TRow. getKey identifies it by
 * tenant and contact number alone, so all other fields, including updateCnt, can change without
 * changing the key. The fields are stored as given, with no checks or normalisation.
 */
package de.mibetix.pos.beans;

import net.taldatec.transaction.TRow;

public class Contact extends TRow {

    private static final long serialVersionUID = 1L;

    /**
     * The first key part; together with contactNo it is the whole identity of the row.
     */
    private Integer tenantNo;

    private Integer contactNo;

    /**
     * Kept as a Long and not part of the key; this class neither reads nor changes it beyond its
     * accessors.
     */
    private Long updateCnt;

    /**
     * The text fields from here on are plain data; none enters the key, and each may be null.
     */
    private String contactNm;

    private String firstNm;

    private String salutation;

    private String title;

    private String street;

    private String postalCd;

    private String city;

    private String countryCd;

    private String phone;

    private String mobile;

    private String email;

    public Integer getTenantNo() {
        return this.tenantNo;
    }

    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }

    public Integer getContactNo() {
        return this.contactNo;
    }

    public void setContactNo(Integer contactNo) {
        this.contactNo = contactNo;
    }

    public Long getUpdateCnt() {
        return this.updateCnt;
    }

    public void setUpdateCnt(Long updateCnt) {
        this.updateCnt = updateCnt;
    }

    public String getContactNm() {
        return this.contactNm;
    }

    public void setContactNm(String contactNm) {
        this.contactNm = contactNm;
    }

    public String getFirstNm() {
        return this.firstNm;
    }

    public void setFirstNm(String firstNm) {
        this.firstNm = firstNm;
    }

    public String getSalutation() {
        return this.salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStreet() {
        return this.street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalCd() {
        return this.postalCd;
    }

    public void setPostalCd(String postalCd) {
        this.postalCd = postalCd;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryCd() {
        return this.countryCd;
    }

    public void setCountryCd(String countryCd) {
        this.countryCd = countryCd;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Builds two parts, getKeyMember of tenantNo and of contactNo, joined with ';'. ContactMaster
     * builds its key from the same two fields in the same way.
     */
    @Override
    public String getKey() {
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getContactNo());
        return key;
    }
}
