/*
 * Resolves a sales invoice to a contact and returns that contact's email and group-role flag.
 * execute fills tenantNo and posCd from server properties, passes this object to
 * response.executeAgent and casts the result to JSContact. executeSQL, given a connection and
 * cache, runs three parameterized lookups in order: the invoice's customer_no, then the contact's
 * email, then its customer role. Each lookup reads tenantNo and posCd from fields, so those must
 * be set before executeSQL runs. Each lookup closes its result set and statement in finally and
 * wraps any failure in a RuntimeException.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.pos.beans.Contact;
import de.mibetix.pos.beans.CustomerRole;
import de.mibetix.pos.beans.SalesInv;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.rl.obj.json.transaction.IJsonTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.ixvavel.common.beans.SearchResult;
import net.mibetix.pos.beans.JSContact;

/**
 * Finds the contact behind a sales invoice's customer_no and returns its email and group-role
 * flag.
 */
public class LoadCustomerEmailBySalesInvId extends TRead implements IJsonTransaction {

    private static final long serialVersionUID = 1L;

    /**
     * On the execute path, tenantNo and posCd are overwritten from properties, so salesInvId is
     * the only key the request supplies.
     */
    private Integer tenantNo;
    private Integer salesInvId;
    private String posCd;

    private String sessionHash;

    @Override
    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
        String eMail = null;

        // All three keys are required; each missing one fails with code 14.
        if (tenantNo == null) {
            throw new TransactException(14, "no tenantNo given");
        }

        if (posCd == null) {
            throw new TransactException(14, "no posCd given");
        }

        if (salesInvId == null) {
            throw new TransactException(14, "no salesInvId given");
        }

        // If no invoice matches, contactNo is null. The two lookups are then skipped, giving null
        // email and false.
        Integer contactNo = getContactNoForSalesInvId(connection, cache, salesInvId);

        // A NULL customer_no arrives as 0, not null, so both lookups still run, with contact_no 0.
        eMail = contactNo == null ? null : getEMail(connection, cache, contactNo);
        Boolean customerGroupRole = contactNo == null ? false : getCustomerGroupRole(connection, cache, contactNo);

        JSContact jsContact = new JSContact();

        // contactNo is copied even when nothing matched, so a null contactNo in the response means
        // no invoice row was found.
        jsContact.setContactNo(contactNo);
        jsContact.setCustomerGroupRole(customerGroupRole);
        jsContact.setEmail(eMail);

        return jsContact;
    }

    /**
     * Returns customer_no from the first row matching tenant, POS and invoice id. With no row it
     * returns null, and the query reads no further rows.
     */
    private Integer getContactNoForSalesInvId(Connection connection, Cache cache, Integer salesInvId) {

        PreparedStatement ps = null;
        ResultSet r = null;

        Integer contactNo = null;

        try {
            // The table name comes from the cache's mapping for the bean class. Only values are
            // bound as parameters.
            CacheTable ct = cache.getCacheTable(SalesInv.class.getName());

            String sql = " select customer_no ";
            sql += " from " + ct.getTableName() + " t";
            sql += " where tenant_no = ? ";
            sql += " and pos_cd = ? ";
            sql += " and sales_inv_id = ? ";

            ps = connection.prepareStatement(sql);

            int qp = 1;

            // Values are bound in placeholder order: tenant, POS, invoice. Unboxing tenantNo and
            // salesInvId here relies on the null checks in executeSQL.
            ps.setInt(qp++, tenantNo);
            ps.setString(qp++, posCd);
            ps.setInt(qp++, salesInvId);

            r = ps.executeQuery();

            if (r.next()) {
                // customer_no is used as the contact number. A SQL NULL reads as 0 here, not null.
                contactNo = r.getInt(1);
            }
        } catch (Exception ex) {
            // Failures surface as unchecked RuntimeException, not as TransactException code 14
            // like the key checks.
            throw new RuntimeException(ex);
        } finally {
            // The result set is closed before the statement that produced it.
            close(r);
            close(ps);
        }

        return contactNo;
    }

    /**
     * Reads group_role for the tenant and contact only. Neither POS nor company is filtered, and
     * there is no ORDER BY. If several roles exist, the first row the database returns decides the
     * flag.
     */
    private boolean getCustomerGroupRole(Connection connection, Cache cache, Integer contactNo) {

        PreparedStatement ps = null;
        ResultSet r = null;

        boolean customerGroupRole = false;

        try {
            CacheTable ct = cache.getCacheTable(CustomerRole.class.getName());

            String sql = " select group_role ";
            sql += " from " + ct.getTableName() + " t";
            sql += " where tenant_no = ? ";
            sql += " and contact_no = ? ";

            ps = connection.prepareStatement(sql);

            int qp = 1;

            ps.setInt(qp++, tenantNo);
            ps.setInt(qp++, contactNo);

            r = ps.executeQuery();

            if (r.next()) {
                // Any nonzero group_role counts as true. No row gives false.
                customerGroupRole = (r.getInt(1) != 0);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            close(r);
            close(ps);
        }

        return customerGroupRole;
    }

    /**
     * Returns the email from the first contact row for tenant and contact. It is null when there
     * is no row or the column is NULL.
     */
    private String getEMail(Connection connection, Cache cache, Integer contactNo) {

        PreparedStatement ps = null;
        ResultSet r = null;

        String eMail = null;

        try {
            CacheTable ct = cache.getCacheTable(Contact.class.getName());

            String sql = " select email ";
            sql += " from " + ct.getTableName() + " t";
            sql += " where tenant_no = ? ";
            sql += " and contact_no = ? ";

            ps = connection.prepareStatement(sql);

            int qp = 1;

            ps.setInt(qp++, tenantNo);
            ps.setInt(qp++, contactNo);

            r = ps.executeQuery();

            if (r.next()) {
                eMail = r.getString(1);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            close(r);
            close(ps);
        }

        return eMail;
    }

    @Override
    public void execute(Session session, IResponder response) throws Exception {
        new SearchResult();

        // Tenant and POS come from properties and replace request values. pos-cd defaults to "",
        // so the posCd null check never fires on this path.
        tenantNo = response.getIntProperty("tenant-no", 0);
        posCd = response.getProperty("pos-cd", "");

        // The cast expects executeAgent to hand back the JSContact that executeSQL builds, or
        // null.
        JSContact contactData = (JSContact)response.executeAgent(this);

        // The caller always gets a JSContact, and an empty one when nothing was found.
        if (contactData != null) {
            response.respond(contactData);

            return;
        }

        response.respond(new JSContact());
    }

    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }

    @Override
    public boolean requiresSession() {
        return true;
    }

    @Override
    public String getSessionHash() {
        return sessionHash;
    }

    @Override
    public void setSessionHash(String sessionHash) {
        this.sessionHash = sessionHash;
    }

    /**
     * Close failures are swallowed so that a close in a finally block cannot replace an exception
     * that is already propagating. A null argument is a no-op, which covers a failure before
     * prepareStatement.
     */
    protected void close(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                ;
            }
        }
    }

    protected void close(ResultSet r) {
        if (r != null) {
            try {
                r.close();
            } catch (SQLException e) {
                ;
            }
        }
    }

    public Integer getSalesInvId() {
        return salesInvId;
    }

    public void setSalesInvId(Integer salesInvId) {
        this.salesInvId = salesInvId;
    }

    public String getPosCd() {
        return posCd;
    }

    public void setPosCd(String posCd) {
        this.posCd = posCd;
    }

    public Integer getTenantNo() {
        return tenantNo;
    }
}
