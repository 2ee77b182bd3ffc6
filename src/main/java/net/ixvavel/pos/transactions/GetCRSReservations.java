/*
 * Fetches CRS orders for the configured client and saloon on the requested date, and answers with
 * a SearchResult of JSCrsVROrder entries or with an ErrorMessage. execute first loads
 * CRSBookSettings, then takes the JWT and BookClient from the responder when it is an
 * ICRSSessionProvider. If orders arrive, execute opens one connection for the whole loop and
 * closes it in finally. Orders whose CRS customer has a master code are enriched with the matching
 * local ContactMaster, found through the LoadContactMasterByCode agent. isCustomerUnselectable
 * then sets their unselectable flag from the customer_roles table. No SQL runs through executeSQL
 * or executeCache.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.bookclient.BookClient;
import de.mibetix.pos.beans.ContactMaster;
import de.mibetix.pos.db.transactions.CRSBookSettings;
import de.mibetix.pos.interfaces.ICRSSessionProvider;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.rl.obj.json.transaction.ErrorMessage;
import net.rl.obj.json.transaction.IJsonTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.ixvavel.common.beans.SearchResult;
import net.ixvavel.common.beans.SearchResultEntry;
import net.ixvavel.pos.beans.GJSContactMaster;
import net.mibetix.pos.beans.JSCrsCustomer;
import net.mibetix.pos.beans.JSCrsVROrder;

public class GetCRSReservations extends TRead implements IJsonTransaction {

  private static final long serialVersionUID = 1L;
  @SuppressWarnings("unused")
  private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");

  private String sessionHash;

  /**
   * Handed unchanged to posOrderList as the order date; set through setDate before execute runs.
   */
  private Date date = null;

  public GetCRSReservations() {
    this.setClient(false);
  }

  @Override
  public void execute(Session session, IResponder response) throws Exception {

    CRSBookSettings crsSettings = new CRSBookSettings();
    crsSettings.getSettings(response);

    String jwt = this.getBookJwt(response);
    BookClient bookClient = this.getBookClient(response);
    Boolean orderFound = false;

    // Both the client and its own JWT must be non-null. The JWT actually sent to posOrderList,
    // though, is the one read from the responder.
    if (bookClient != null && bookClient.getJwt() != null) {

      BookClient.PosOrderListResult result = null;
      try {
        result = bookClient.posOrderList(jwt, crsSettings.getClientId(), crsSettings.getSaloonNo(), this.date);
      } catch (Exception e) {
        throw e;
      }

      SearchResult sr = new SearchResult();
      // A null or empty order list leaves orderFound false, so the client gets an error message
      // rather than an empty SearchResult.
      if (result != null && result.posOrders != null && result.posOrders.size() > 0) {
        Connection connection = null;
        try {
          // This single connection serves every isCustomerUnselectable query in the loop.
          connection = response.openConnection();
          Iterator<BookClient.PosOrder> i = result.posOrders.iterator();
          while (i.hasNext()) {
            BookClient.PosOrder posOrder = i.next();
            SearchResultEntry searchResultEntry = new SearchResultEntry();
            JSCrsVROrder jsCrsVROrder = new JSCrsVROrder(posOrder);
            // Orders without a CRS customer or master code are still added, just without contact
            // data or an unselectable flag.
            if (jsCrsVROrder.getCrsCustomer() != null && jsCrsVROrder.getCrsCustomer().getCustomerMasterCode() != null) {
              GJSContactMaster jsContactMaster = new GJSContactMaster();
              ContactMaster contactMaster = this.getLocalPosContactMaster(session, response, jsCrsVROrder.getCrsCustomer());
              // When no local contact matches, the order is added without contact data and
              // setCustomerUnselectable is not called for it.
              if (contactMaster != null) {
                jsContactMaster.setContactMasterValues(contactMaster);
                jsCrsVROrder.setContactMaster(jsContactMaster);
                boolean isUnselectable =  isCustomerUnselectable(response, connection, contactMaster.getContactNo());
                jsCrsVROrder.setCustomerUnselectable(isUnselectable);
              }
            }
            searchResultEntry.setData(jsCrsVROrder);
            sr.addData(searchResultEntry);
            // An exception that stops the loop partway reaches the caller, so no partial list is sent.
            orderFound = true;
          }
        } catch (Exception e) {
          throw e;
        } finally {
          // Closes the connection whether the loop finishes or throws.
          response.closeConnection(connection);
        }
      }
      if (orderFound) {
        response.respond(sr);
      } else {
        ErrorMessage errMsg = new ErrorMessage();
        errMsg.setMessage("Keine Termine erhalten");
        response.respond(errMsg);
      }
    } else {
      ErrorMessage errMsg = new ErrorMessage();
      errMsg.setMessage("Keine CRS Session");
      response.respond(errMsg);
    }
  }

	/**
	 * Returns true if any customer_roles row for the customer has unselectable equal to 1. No
	 * rows, or a null customerNo, give false. For example, rows holding 0 and 1 give true. An SQL
	 * NULL reads as 0 through getInt and so counts as selectable.
	 */
	public boolean isCustomerUnselectable(IResponder response, Connection c, Integer customerNo) throws Exception {
		boolean result = false;
		Statement ps = null;
		ResultSet r = null;

		if (customerNo == null)
			return false;
		
		try {
			String sql = "select unselectable from customer_roles where customer_no = " + customerNo;
			ps = c.createStatement();
			r = ps.executeQuery(sql);
			while (r.next()) {
				Integer i = r.getInt(1);
				if (i != null && i.intValue() == 1)
					result = true;
			}
			r.close();

			return result;
		} catch (SQLException ex) {
			// Prints the error, then rethrows it so that execute ends without responding; the
			// finally block still closes the result set and statement.
			ex.printStackTrace();
			throw ex;
		} finally {
			if (r != null)
				r.close();
			if (ps != null)
				ps.close();
		}
	}

  /**
   * Matches the CRS customer to a local contact by master code within the tenant. The tenant falls
   * back to 0 here, not 1. Returns whatever the agent produces, cast to ContactMaster.
   */
  private ContactMaster getLocalPosContactMaster(Session session, IResponder response, JSCrsCustomer crsCustomer) throws TransactException {
    LoadContactMasterByCode loadByMasterCode = new LoadContactMasterByCode();
    Integer companyNo = response.getIntProperty("company-no", 0);
    Integer tenantNo = response.getIntProperty("tenant-no", 0);
    loadByMasterCode.setTenantNo(tenantNo);
    loadByMasterCode.setMasterCd(crsCustomer.getCustomerMasterCode());
    return (ContactMaster) response.executeAgent(loadByMasterCode);
  }

  private String getBookJwt(IResponder response) {
    String jwt = null;
    if (response instanceof ICRSSessionProvider) {
      jwt = ((ICRSSessionProvider) response).getBookJWT();
    }
    return jwt;
  }

  /**
   * Null when the responder is not an ICRSSessionProvider, which sends execute to the no-session
   * error.
   */
  private BookClient getBookClient(IResponder response) {
    BookClient bookClient = null;
    if (response instanceof ICRSSessionProvider) {
      bookClient = ((ICRSSessionProvider) response).getBookClient();
    }
    return bookClient;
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

  /**
   * Always null; the whole transaction runs in execute.
   */
  @Override
  public Serializable executeSQL(Connection connection, Cache cache) {
    return null;
  }

  @Override
  public Serializable executeCache(Cache cache) throws TransactException {
    return null;
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }
}
