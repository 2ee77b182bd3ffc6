/*
 * Replaces one customer's email within one JDBC transaction and replies with a JSStoreResult whose
 * stored flag gives the outcome. executeSql loads the customer with LoadCustomer, sets the new
 * email, and hands the write to StoreContact.doUpsert as an update with the role update skipped.
 * When storePlanet is true, getMasterCd must first find a master code, and the main contact is
 * then sent through PosWebClient before the local store. Any exception, including one from
 * getMasterCd, turns into stored=false with an error message, and the result is sent after either
 * outcome.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.pos.beans.ContactMaster;
import de.mibetix.pos.client.PosWebClient;
import de.mibetix.pos.db.beans.PosContext;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.rl.obj.json.transaction.AbstractJsonSqlTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.ixvavel.common.beans.JSStoreResult;
import net.mibetix.pos.beans.JSContact;
import net.mibetix.pos.beans.JSLinkedContact;
import net.mibetix.pos.beans.JSPlanetMainContact;

/**
 * Changes only a customer's email. It loads the customer, replaces the email, and stores the
 * contact through StoreContact with the role update skipped.
 */
public class UpdateCustomerEmail extends AbstractJsonSqlTransaction {

  private static final long  serialVersionUID = 1L;
  private String             sessionHash;
  private Integer            customerNo;
  private String             customerEmail;
  private Boolean            storePlanet;

  private JSLinkedContact jsLinkedContact;


  @Override
  public boolean requiresSession() {

    return true;
  }


  @Override
  public String getSessionHash() {

    return this.sessionHash;
  }


  @Override
  public void setSessionHash(String pSessionHash) {

    this.sessionHash = pSessionHash;
  }


  @Override
  public void executeSql(Session pSession, IResponder response, Connection pCon)
    throws TransactException {


    PosContext posContext = PosContext.getInstance(response);

    // A missing storePlanet flag counts as false.
    this.storePlanet = Utils.coalesce(this.storePlanet, false);
    JSStoreResult result = new JSStoreResult();


    try {
      // Autocommit is off so that the load and the later store run in the same transaction, which
      // is committed below only when no exception occurred.
      pCon.setAutoCommit(false);
      LoadCustomer load = new LoadCustomer();
      load.setTenantNo(posContext.getTenantNo());
      load.setCompanyNo(posContext.getCompanyNo());
      // customerNo serves as both contact number and customer number.
      load.setContactNo(this.customerNo);
      load.setCustomerNo(this.customerNo);
      // A null result would fail on the next line, and that exception is caught below as
      // stored=false.
      JSContact jsContact = (JSContact) load.executeSQL(pCon, response.getCache());

      jsContact.setEmail(this.customerEmail);

      // With storePlanet set, the main contact is sent through PosWebClient before it is stored
      // locally. If no master code is found, nothing is stored and the reply is stored=false.
      if (this.storePlanet) {
        String masterCd = getMasterCd(pCon, response.getCache(), posContext.getTenantNo(), this.customerNo);
        if (masterCd != null) {
          jsContact.setMasterCd(masterCd);

          PosWebClient posWebCli = new PosWebClient(response);
          JSPlanetMainContact pm = jsContact.getAsJSPlanetMainContact();
          // This remote call comes before the local doUpsert, so if it throws, nothing is stored
          // locally and the reply is stored=false.
          posWebCli.storeMainContact(posContext.getTenantNo(), pm);

          StoreContact store = new StoreContact();
          store.setJsContact(jsContact);
          store.setAction(StoreContact.ACTION_UPDATE);
          store.setIgnoreRoleUpdate(true);
          // doUpsert switches autocommit off and commits or rolls back on its own connection work.
          result.setStored(store.doUpsert(pSession, response, pCon).getStored());
        } else {
          result.setStored(false);
        }
      } else {
        StoreContact store = new StoreContact();
        store.setJsContact(jsContact);
        store.setAction(StoreContact.ACTION_UPDATE);
        store.setIgnoreRoleUpdate(true);
        result.setStored(store.doUpsert(pSession, response, pCon).getStored());
      }



      // This line is also reached when doUpsert reports stored=false, because its check failures
      // return a result instead of throwing.
      pCon.commit();


    } catch (Exception ex) {
      result.setStored(false);
      result.setErrorMessage("Fehler beim Speichern des Kundens");
      ex.printStackTrace();
    }
    try {
      // A failure to send the reply is only printed, so executeSql does not throw for it.
      response.respond(result);
    } catch (IOException e1) {
      e1.printStackTrace();
    }


  }

  // get master cd from DB if exists
  private String getMasterCd(Connection pCon, Cache pCache, Integer tenantNo, Integer customerId) {
    PreparedStatement vPs = null;
    ResultSet vR = null;
    String where = "";
    String masterCd = null;

    try {
      CacheTable ct = pCache.getCacheTable(ContactMaster.class.getName());


      String sql = "SELECT master_cd FROM " + ct.getTableName();

      where += "  WHERE ";
      where += " tenant_no = ? ";
      where += " and contact_no  = ? ";


      // The parameters are bound by position, tenant first and contact number second. Only the
      // first row's master_cd is read, and null comes back when no row matches or the column is
      // NULL.
      vPs = pCon.prepareStatement(sql + where);

      int qp = 1;

      vPs.setInt(qp++, tenantNo);
      vPs.setInt(qp++, customerId);

      vR = vPs.executeQuery();
      if (vR.next()) {
        masterCd = vR.getString(1);
      }

    } catch (Exception ex) {
      // Every failure is rethrown unchecked, so the catch in executeSql reports it as
      // stored=false.
      throw new RuntimeException(ex);
    } finally {
      this.close(vR);
      this.close(vPs);
    }

    return (masterCd);
  }


  public JSLinkedContact getJsLinkedContact() {
    return this.jsLinkedContact;
  }


  public void setJsLinkedContact(JSLinkedContact jsLinkedContact) {
    this.jsLinkedContact = jsLinkedContact;
  }
}
