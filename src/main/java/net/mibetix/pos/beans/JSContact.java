/*
 * Copies a contact row and its customer role row into one object for the client. setJSContact
 * fills the name, address and phone fields inherited from JSPlanetMainContact, plus contactNo.
 * setJSCustomerRoleData fills the role fields. The two setters write disjoint fields, so either
 * can run alone or in any order. Neither sets masterCd, which comes only through setMasterCd.
 * getAsJSPlanetMainContact goes the other way and hands out only the inherited contact part.
 */
package net.mibetix.pos.beans;

import de.mibetix.pos.beans.Contact;
import de.mibetix.pos.beans.CustomerRole;

import java.util.Date;

/**
 * A customer for the client: the contact (contacts; contact_nm is lastNm) with the data of its
 * customer role (customer_roles; notes is customerNotes, imported is wasImportedFromCRS,
 * group_role is customerGroupRole).
 */
public class JSContact extends JSPlanetMainContact {

    private static final long serialVersionUID = 1L;

    /**
     * The only contact field kept beyond the inherited ones; getAsJSPlanetMainContact leaves it
     * out.
     */
    private Integer contactNo;
    private Integer customerGroupNo;
    private String comment;
    private String customerNotes;
    private Boolean unselectable;
    private Date birthday;
    private Boolean wasImportedFromCRS;
    private Boolean customerGroupRole;

    /**
     * Overwrites the twelve fields it sets, including with null values from the row, and leaves
     * masterCd and all role fields as they were.
     */
    public void setJSContact(Contact c) {
        this.contactNo = c.getContactNo();
        this.lastNm = c.getContactNm();
        this.firstNm = c.getFirstNm();
        this.salutation = c.getSalutation();
        this.title = c.getTitle();
        this.street = c.getStreet();
        this.postalCd = c.getPostalCd();
        this.city = c.getCity();
        this.countryCd = c.getCountryCd();
        this.phone = c.getPhone();
        this.mobile = c.getMobile();
        this.email = c.getEmail();
    }

    /**
     * Touches no contact field, so a contact filled by setJSContact keeps its name and address.
     */
    public void setJSCustomerRoleData(CustomerRole r) {
        this.customerGroupNo = r.getCustomerGroupNo();
        this.comment = r.getComment();
        this.customerNotes = r.getNotes();
        this.unselectable = r.getUnselectable();
        this.birthday = r.getBirthday();
        this.wasImportedFromCRS = r.getImported();
        this.customerGroupRole = r.getGroupRole();
    }

    /** The contact part alone, as the planet keeps it. */
    public JSPlanetMainContact getAsJSPlanetMainContact() {
        // A new object, so later changes to this contact do not reach it; contactNo and every role
        // field are dropped.
        JSPlanetMainContact m = new JSPlanetMainContact();
        m.masterCd = this.masterCd;
        m.lastNm = this.lastNm;
        m.firstNm = this.firstNm;
        m.salutation = this.salutation;
        m.title = this.title;
        m.street = this.street;
        m.postalCd = this.postalCd;
        m.city = this.city;
        m.countryCd = this.countryCd;
        m.phone = this.phone;
        m.mobile = this.mobile;
        m.email = this.email;
        return m;
    }

    public Integer getContactNo() {
        return this.contactNo;
    }

    public void setContactNo(Integer contactNo) {
        this.contactNo = contactNo;
    }

    public Integer getCustomerGroupNo() {
        return this.customerGroupNo;
    }

    public String getComment() {
        return this.comment;
    }

    public String getCustomerNotes() {
        return this.customerNotes;
    }

    public Boolean getUnselectable() {
        return this.unselectable;
    }

    public Date getBirthday() {
        return this.birthday;
    }

    public Boolean getWasImportedFromCRS() {
        return this.wasImportedFromCRS;
    }

    /**
     * Overrides the group-role value that setJSCustomerRoleData copied from the role row.
     */
    public void setCustomerGroupRole(Boolean customerGroupRole) {
        this.customerGroupRole = customerGroupRole;
    }
}
