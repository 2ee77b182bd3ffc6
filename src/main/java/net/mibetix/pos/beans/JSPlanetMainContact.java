/*
 * Holds the contact part of a customer keyed by masterCd. It is the base class of JSContact. The
 * fields are package-private, so JSContact fills and copies them directly. From outside the
 * package, only masterCd and email can be set; every other field is read-only.
 */
package net.mibetix.pos.beans;

import java.io.Serializable;

/**
 * A customer's main contact as the planet (central) contact service keeps it for all tills of the
 * tenant, keyed by its master code.
 */
public class JSPlanetMainContact implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private rather than private, so that setJSContact and getAsJSPlanetMainContact in
     * JSContact can assign these fields directly.
     */
    String masterCd;
    String lastNm;
    String firstNm;
    String salutation;
    String title;
    String street;
    String postalCd;
    String city;
    String countryCd;
    String phone;
    String mobile;
    String email;

    public String getMasterCd() {
        return this.masterCd;
    }

    /**
     * The only way to set the key, since neither of the JSContact copy setters writes it.
     */
    public void setMasterCd(String masterCd) {
        this.masterCd = masterCd;
    }

    public String getLastNm() {
        return this.lastNm;
    }

    public String getFirstNm() {
        return this.firstNm;
    }

    public String getSalutation() {
        return this.salutation;
    }

    public String getTitle() {
        return this.title;
    }

    public String getStreet() {
        return this.street;
    }

    public String getPostalCd() {
        return this.postalCd;
    }

    public String getCity() {
        return this.city;
    }

    public String getCountryCd() {
        return this.countryCd;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
