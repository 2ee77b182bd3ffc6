/*
 * Returns a contact as a JSContact for the client, together with its customer role when one
 * exists. execute reads the tenant number, and outside planet mode the company number, from the
 * responder's configuration. It rejects requests without a contact or customer number and has the
 * responder run this object as an agent, which reaches executeSQL. There, two keyed TRead lookups
 * run on the same connection: first the contact, then the customer role keyed by tenant, company,
 * contact and customer number.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.pos.beans.Contact;
import de.mibetix.pos.beans.CustomerRole;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.rl.obj.json.transaction.IJsonTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.ixvavel.common.beans.JSResult;
import net.mibetix.pos.beans.JSContact;

public class LoadCustomer extends TRead implements IJsonTransaction {

    private static final long serialVersionUID = 1L;

    private String sessionHash;

    private Integer tenantNo;
    private Integer companyNo;
    private Integer contactNo;
    private Integer customerNo;
    private Boolean isPlanet;

    public LoadCustomer() {
        setClient(false);
    }

    @Override
    public String getSessionHash() {
        return sessionHash;
    }

    @Override
    public void setSessionHash(String sessionHash) {
        this.sessionHash = sessionHash;
    }

    @Override
    public boolean requiresSession() {
        return true;
    }

    @Override
    public void execute(Session session, IResponder response) throws Exception {
        // In planet mode companyNo is not read here, so it keeps whatever was set on this object,
        // possibly null, and that value keys the customer role lookup.
        isPlanet = response.getProperty("is-planet", new Boolean(false));
        // A missing tenant number defaults to 1, as does a missing company number.
        tenantNo = response.getIntProperty("tenant-no", 1);
        if (!isPlanet) {
            companyNo = response.getIntProperty("company-no", 1);
        }
        JSResult jsResult = new JSResult();

        // A missing number answers its message code alone, without a lookup. If both are missing,
        // "-noCustomerNo" wins because it is set last.
        if (contactNo == null) {
            jsResult.setMessageCd("-noContactNo");
        }

        if (customerNo == null) {
            jsResult.setMessageCd("-noCustomerNo");
        }

        if (jsResult.getMessageCd() != null) {
            response.respond(jsResult);
            return;
        }

        Serializable result = response.executeAgent(this);
        // A null result (no such contact) sends no data.
        if (result != null) {
            jsResult.setData(result);
        }
        response.respond(jsResult);
    }

    public Integer getTenantNo() {
        return tenantNo;
    }

    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }

    public Integer getCompanyNo() {
        return companyNo;
    }

    public void setCompanyNo(Integer companyNo) {
        this.companyNo = companyNo;
    }

    public Integer getContactNo() {
        return contactNo;
    }

    public void setContactNo(Integer contactNo) {
        this.contactNo = contactNo;
    }

    public Integer getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(Integer customerNo) {
        this.customerNo = customerNo;
    }


    @Override
    public Serializable executeSQL(Connection connection, Cache cache) {
        JSContact jsContact = null;
        try {
            Contact contact = new Contact();

            // The contact is keyed by tenant and contact number only.
            contact.setTenantNo(tenantNo);
            contact.setContactNo(contactNo);

            TRead tr = new TRead();
            tr.setRow(new Contact());
            tr.setKey(contact);

            Contact readContact = (Contact)tr.executeSQL(connection, cache);

            // The customer role is looked up only when the contact exists; a missing role still
            // returns the contact, just without role data.
            if (readContact != null) {
                jsContact = new JSContact();
                jsContact.setJSContact(readContact);

                CustomerRole customerRole = new CustomerRole();

                customerRole.setTenantNo(tenantNo);
                customerRole.setCompanyNo(companyNo);
                customerRole.setContactNo(contactNo);
                customerRole.setCustomerNo(customerNo);

                TRead trCustomerRole = new TRead();

                trCustomerRole.setRow(new CustomerRole());
                trCustomerRole.setKey(customerRole);

                CustomerRole readCustomerRole = (CustomerRole)trCustomerRole.executeSQL(connection, cache);

                if (readCustomerRole != null) {
                    jsContact.setJSCustomerRoleData(readCustomerRole);
                }
            }
        } catch (TransactException ex) {
            // This executeSQL declares no checked exception, so lookup failures are rethrown
            // unchecked.
            throw new RuntimeException(ex);
        }

        return jsContact;
    }


}
