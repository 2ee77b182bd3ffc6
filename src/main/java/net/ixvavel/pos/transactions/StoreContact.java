/*
 * Validates a submitted contact and, depending on action, inserts or updates a contact row and its
 * customer role row, then replaces the contract conditions of the submitted cards, replying with a
 * JSStoreResult. Callers set jsContact, action, ignoreRoleUpdate and the condition map through
 * setters before executeSql runs. doUpsert reads these fields and dispatches to addNewContact or
 * updateContact, both of which finish by calling addOrUpdateCustomerContractConditions. All writes
 * for one request share one connection with auto-commit off, so doUpsert commits them together or
 * rolls them all back. New contact numbers and update counters come from MAX-plus-one queries.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.pos.beans.Contact;
import de.mibetix.pos.beans.CustomerContractCondition;
import de.mibetix.pos.beans.CustomerRole;
import de.mibetix.pos.db.beans.PosContext;
import de.mibetix.pos.worker.CardsWorker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.rl.obj.json.transaction.AbstractJsonSqlTransaction;
import net.rl.obj.json.transaction.ErrorMessage;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.ixvavel.common.beans.JSStoreResult;
import net.mibetix.pos.beans.JSContact;
import net.mibetix.pos.beans.JSCustomerContractCondition;
import net.mibetix.tools.AuditLog;

/**
 * Transaction to insert or update a contact
 */
public class StoreContact extends AbstractJsonSqlTransaction {

  /**
   * Values doUpsert acts on for action; any other value passes validation and returns stored true
   * with no data and no writes.
   */
  public static final int          ACTION_UPDATE    = 2;
  public static final int          ACTION_NEW       = 1;

  private static final long             serialVersionUID = 1L;

  private JSContact                     jsContact;
  /**
   * Only the values of this map are used; the keys just drive iteration. Null or empty means no
   * condition changes.
   */
  private HashMap<String, JSCustomerContractCondition>         jsCustomerContactConditions;
  private int                      action;
  private String                   sessionHash;

  /**
   * When true, updateContact writes the contact but not the customer role, and doUpsert accepts an
   * update that has no customer group.
   */
  private boolean                       ignoreRoleUpdate = false;

  @Override
  public boolean requiresSession() {

    return true;
  }


  public String getSessionHash() {

    return this.sessionHash;
  }


  public void setSessionHash(String pSessionHash) {

    this.sessionHash = pSessionHash;
  }


  @Override
  public void executeSql(Session pSession, IResponder pResp, Connection pCon)
    throws Exception {
    // The result is sent whether or not it was stored; its stored flag and messageCd tell the
    // caller the outcome.
    pResp.respond(this.doUpsert(pSession, pResp, pCon));
  }


  public JSStoreResult doUpsert(Session pSession, IResponder pResp, Connection pCon)
    throws Exception {
    PreparedStatement vPs = null;
    ErrorMessage errMsg = null;
    JSStoreResult storeResult = new JSStoreResult();

    ResultSet vR = null;

    PosContext posContext = PosContext.getInstance(pResp);

    if (jsContact == null) {
      throw new Exception("no jsContact");
    }


    // The result starts as stored, and each failure path below flips it to false with a message
    // code.
    storeResult.setAction(this.action);
    storeResult.setStored(true);

    // The last name must not be blank. The customer group is required for a new contact, and for
    // an update while ignoreRoleUpdate is false, because with it set updateContact leaves the
    // customer role unwritten.
    if (jsContact.getLastNm() == null || jsContact.getLastNm().trim().isEmpty()) {
      storeResult.setStored(false);
      storeResult.setMessageCd("noLastNm");
      return (storeResult);
    } else if (jsContact.getCustomerGroupNo() == null && (!this.ignoreRoleUpdate || this.action == ACTION_NEW)) {
      storeResult.setStored(false);
      storeResult.setMessageCd("noCustomerGroup");
      return (storeResult);
    } else {

      if (this.action == ACTION_NEW) {
        try {
          // Auto-commit is switched off so the contact, role, audit entry and contract conditions
          // are committed as one unit.
          pCon.setAutoCommit(false);

          Contact contact = addNewContact(pSession, pCon, pResp, pResp.getCache(), posContext);
          pCon.commit();
          storeResult.setData(contact);
        } catch (Exception tex) {
          errMsg = new ErrorMessage();
          errMsg.setMessage("Kunde konnte nicht gespeichert werden");
          storeResult.setStored(false);
          storeResult.setMessageCd("error");

          tex.printStackTrace();
          // Rollback undoes every write made so far in addNewContact; the reply carries stored
          // false and messageCd "error".
          pCon.rollback();
        } finally {
          this.close(vR);
          this.close(vPs);
        }

      } else if (this.action == ACTION_UPDATE) {
        try {
          pCon.setAutoCommit(false);
          // updateContact may return early with stored false for a group role; committing that
          // result is harmless because nothing was written before that return.
          storeResult = updateContact(pSession, pCon, pResp, pResp.getCache(), posContext, jsContact, storeResult, false);
          pCon.commit();
        } catch (Exception tex) {
          tex.printStackTrace();
          errMsg = new ErrorMessage();
          errMsg.setMessage("Kunde konnte nicht gespeichert werden!");
          storeResult.setStored(false);
          storeResult.setMessageCd("error");
          pCon.rollback();
        } finally {
          this.close(vR);
          this.close(vPs);
        }
      }
    }
    return storeResult;
  }

  /**
   * Does nothing for a null or empty map. For each submitted condition, the card's active
   * conditions are deleted first (once per card, before its first submitted condition) and then
   * the submitted one is upserted, so the card is left with the new set.
   */
  private void addOrUpdateCustomerContractConditions(Connection pCon, IResponder pResp, Cache pCache, PosContext posContext, Integer pContactNo)
    throws SQLException, TransactException, CloneNotSupportedException {
    System.err.println("###addOrUpdateCustomerContractConditions ####");
    if (this.jsCustomerContactConditions != null && this.jsCustomerContactConditions.size() > 0) {
      System.err.println("###addOrUpdateCustomerContractConditions2 ####");
      HashSet<String> clearedCardUids = new HashSet<String>();
      for (String key : this.jsCustomerContactConditions.keySet()) {
        JSCustomerContractCondition jsCcc = this.jsCustomerContactConditions.get(key);
        System.err.println("###addOrUpdateCustomerContractConditions #### " + jsCcc.toCustomerContractCondition().getKey());
        CardsWorker cw = new CardsWorker();
        cw.setTenantNo(posContext.getTenantNo());
        cw.setCompanyNo(posContext.getCompanyNo());
        cw.setDepartmentNo(posContext.getDepartmentNo());
        cw.setBusinessunitNo(posContext.getBusinessunitNo());

        // first delete the existing, not yet deleted ccc data of the card
        Vector<CustomerContractCondition> cccToCheck = clearedCardUids.add(jsCcc.getCardUid()) ? cw.getAllCCCForCardUid(pCon, pCache, jsCcc.getCardUid()) : new Vector<CustomerContractCondition>();

        for (CustomerContractCondition cc : cccToCheck) {
          // A null deleted flag counts as not deleted, so such rows are deleted too.
          if (!Utils.coalesce(cc.getDeleted(), Boolean.FALSE)) {
            cw.deleteCCC(pCon, pCache, cc);
          }
        }

        CustomerContractCondition ccc = jsCcc.toCustomerContractCondition();
        // Each condition is bound to the contact that was just inserted or updated.
        ccc.setContactNo(pContactNo);

        cw.upsertCCC(pCon, pCache, ccc);
      }
    }
  }


  /**
   * Builds the contact and customer role from jsContact, inserts both, writes an audit entry and
   * stores the contract conditions. Every failure is rethrown as TransactException code 14, which
   * doUpsert catches before rolling back. It returns the Contact built here, not the instance
   * returned by the insert.
   */
  public Contact addNewContact(Session pSession, Connection pCon, IResponder pResp, Cache pCache, PosContext posContext)
    throws TransactException {
    try {

      PreparedStatement vPs = null;
      ResultSet vR = null;
      CacheTable cacheTableContact = pCache.getCacheTable(Contact.class.getName());
      CacheTable cacheTableCustomerRole = pCache.getCacheTable(CustomerRole.class.getName());
      // generate next contact_no
      String sql = "select max( contact_no) from contacts where tenant_no=" + posContext.getTenantNo();

      // The next contact number is the tenant's highest plus one, so a max of 17 gives 18. With no
      // rows, MAX yields NULL, getInt reads it as 0, and the number becomes 1.
      vPs = pCon.prepareStatement(sql);

      vR = vPs.executeQuery();
      Integer newContactNo = new Integer(1);
      if (vR.next()) {
        newContactNo = new Integer(vR.getInt(1) + 1);
      }
      this.close(vR);
      this.close(vPs);

      Contact contact = new Contact();
      // The update counter query runs over the whole table, with no tenant filter.
      contact.setUpdateCnt(getNextUpdateCnt(pCon, "SELECT MAX(update_cnt) FROM " + cacheTableContact.getTableName()));
      contact.setTenantNo(posContext.getTenantNo());
      contact.setContactNo(newContactNo);
      contact.setFirstNm(jsContact.getFirstNm());
      contact.setContactNm(jsContact.getLastNm());
      contact.setCity(jsContact.getCity());
      contact.setEmail(jsContact.getEmail());
      contact.setMobile(jsContact.getMobile());
      contact.setPhone(jsContact.getPhone());
      contact.setPostalCd(jsContact.getPostalCd());
      contact.setStreet(jsContact.getStreet());
      contact.setTitle(jsContact.getTitle());
      contact.setCountryCd(jsContact.getCountryCd());
      contact.setSalutation(jsContact.getSalutation());

      Contact newContact = (Contact) cacheTableContact.insert(pCon, contact, false);

      CustomerRole cusRole = new CustomerRole();
      cusRole.setTenantNo(posContext.getTenantNo());
      cusRole.setCompanyNo(posContext.getCompanyNo());
      cusRole.setUpdateCnt(getNextUpdateCnt(pCon, "SELECT MAX(update_cnt) FROM " + cacheTableCustomerRole.getTableName()));
      cusRole.setContactNo(newContactNo);
      // The customer number equals the contact number; updateContact relies on this when it builds
      // the role key from the contact number alone.
      cusRole.setCustomerNo(newContactNo);
      cusRole.setCustomerGroupNo(jsContact.getCustomerGroupNo());
      cusRole.setComment(jsContact.getComment());
      cusRole.setNotes(jsContact.getCustomerNotes());
      // This overrides the tenant set above with the tenant of the inserted contact.
      cusRole.setTenantNo(newContact.getTenantNo());
      cusRole.setUnselectable(jsContact.getUnselectable());
      cusRole.setBirthday(jsContact.getBirthday());
      // A missing import flag is stored as false.
      cusRole.setImported(Utils.coalesce(jsContact.getWasImportedFromCRS(), new Boolean(false)));

      pCache.getCacheTable(CustomerRole.class.getName()).insert(pCon, cusRole, false);
      // The audit key is the company number and customer number joined by a dot, e.g. "3.18".
      AuditLog.writeAuditLog(pSession, pCache, pCon, cusRole.getTenantNo().intValue(), posContext.getPosCd(), 0, 0, "contact", cusRole.getCompanyNo() + "." + cusRole.getCustomerNo(), "add", "");
      this.addOrUpdateCustomerContractConditions(pCon, pResp, pCache, posContext, newContactNo);
      return contact;

    } catch (Exception e) {
      throw new TransactException(14, e);
    }

  }


  /**
   * Reads the stored contact and customer role by jsContact's contact number, overwrites their
   * editable fields and writes them back; when no role exists yet, one is inserted. When the
   * existing role is a group role, it returns stored false with messageCd
   * "customerCouldNotBeChanged" before any write. The jsContact parameter, not the field, supplies
   * the data, while the contract conditions still come from the field map.
   */
  public JSStoreResult updateContact(Session pSession, Connection pCon, IResponder pResp, Cache pCache, PosContext posContext, JSContact jsContact, JSStoreResult storeResult, boolean storeLinkedData)
    throws TransactException {
    try {
      // A null storeResult is replaced by a fresh one marked as an update, so callers other than
      // doUpsert can pass null.
      if (storeResult == null) {
        storeResult = new JSStoreResult();
        storeResult.setAction(ACTION_UPDATE);
        storeResult.setStored(false);
      }

      CacheTable cacheTableContact = pCache.getCacheTable(Contact.class.getName());
      CacheTable cacheTableCustomerRole = pCache.getCacheTable(CustomerRole.class.getName());
      Contact contactKey = new Contact(); // create key
      // Tenant and company for the keys come from the responder properties, defaulting to 0 when
      // absent, rather than from posContext.
      contactKey.setTenantNo(pResp.getIntProperty("tenant-no", 0));
      contactKey.setContactNo(jsContact.getContactNo());
      Contact contact = new Contact();
      // read the stored contact
      contact = (Contact) pResp.getCache().getCacheTable(Contact.class.getName()).read(pCon, contactKey, contact);
      // The stored row is kept and only the fields set below are replaced, so every other column
      // keeps its stored value.
      contact.setUpdateCnt(getNextUpdateCnt(pCon, "SELECT MAX(update_cnt) FROM " + cacheTableContact.getTableName()));
      contact.setContactNm(jsContact.getLastNm());
      contact.setCity(jsContact.getCity());
      contact.setEmail(jsContact.getEmail());
      contact.setFirstNm(jsContact.getFirstNm());
      contact.setMobile(jsContact.getMobile());
      contact.setPhone(jsContact.getPhone());
      contact.setPostalCd(jsContact.getPostalCd());
      contact.setStreet(jsContact.getStreet());
      contact.setTitle(jsContact.getTitle());
      contact.setCountryCd(jsContact.getCountryCd());
      contact.setSalutation(jsContact.getSalutation());

      CustomerRole cusRoleKey = new CustomerRole(); // create key
      cusRoleKey.setTenantNo(pResp.getIntProperty("tenant-no", 0));
      cusRoleKey.setCompanyNo(pResp.getIntProperty("company-no", 0));
      cusRoleKey.setContactNo(jsContact.getContactNo());
      cusRoleKey.setCustomerNo(jsContact.getContactNo());

      CustomerRole oldCusRole = null;
      CustomerRole newCusRole = new CustomerRole();
      boolean doInsert = false;

      try {
        oldCusRole = (CustomerRole) pResp.getCache().getCacheTable(CustomerRole.class.getName()).read(pCon, cusRoleKey, new CustomerRole());
      } catch (TransactException e) {
        // Code 11 from the read is taken as "no role yet" and leaves oldCusRole null; any other
        // code is rethrown.
        if (e.getCode() == 11) {
          // okay, not yet there
        } else {
          throw new TransactException(e.getCode(), e);
        }
      }

      if (oldCusRole == null) {
        doInsert = true;
        // create new Role
        newCusRole.setTenantNo(pResp.getIntProperty("tenant-no", 0));
        newCusRole.setCompanyNo(pResp.getIntProperty("company-no", 0));
        newCusRole.setCustomerNo(jsContact.getContactNo());
        newCusRole.setContactNo(jsContact.getContactNo());
      } else {
        // make a copy of it
        if (Utils.coalesce(oldCusRole.getGroupRole(), new Boolean(false))) {
          storeResult.setStored(false);
          storeResult.setMessageCd("customerCouldNotBeChanged");
          return (storeResult);
        } else {
          // The copy works from a clone of oldCusRole, and oldCusRole is later passed to update as
          // the prior state of newCusRole.
          oldCusRole.copy(newCusRole, (CustomerRole) oldCusRole.clone());
        }

      }
      newCusRole.setUpdateCnt(getNextUpdateCnt(pCon, "SELECT MAX(update_cnt) FROM " + cacheTableCustomerRole.getTableName()));
      newCusRole.setCustomerGroupNo(jsContact.getCustomerGroupNo());
      newCusRole.setUnselectable(jsContact.getUnselectable());
      newCusRole.setBirthday(jsContact.getBirthday());
      // With storeLinkedData true, the role's notes and comment are not set from jsContact;
      // doUpsert always passes false.
      if (!storeLinkedData) {
        newCusRole.setNotes(jsContact.getCustomerNotes());
        newCusRole.setComment(jsContact.getComment());
      }

      // The contact is written with no prior image, unlike the role update below.
      Contact newContact = (Contact) pResp.getCache().getCacheTable(Contact.class.getName()).update(pCon, contact, null);

      // With ignoreRoleUpdate set, the role is neither inserted nor updated. newCusRole with its
      // changed fields is still returned in the result, and the contract conditions are still
      // stored.
      if (!this.ignoreRoleUpdate) {
        if (doInsert) {
          pResp.getCache().getCacheTable(CustomerRole.class.getName()).insert(pCon, newCusRole, false);
          AuditLog.writeAuditLog(pSession, pResp.getCache(), pCon, newCusRole.getTenantNo().intValue(), pResp.getProperty("pos-cd"), 0, 0, "CustomerRole",
            newCusRole.getCompanyNo() + "." + newCusRole.getCustomerNo(), "add", "");
        } else {
          pResp.getCache().getCacheTable(CustomerRole.class.getName()).update(pCon, newCusRole, oldCusRole);
          AuditLog.writeAuditLog(pSession, pResp.getCache(), pCon, newCusRole.getTenantNo().intValue(), pResp.getProperty("pos-cd"), 0, 0, "CustomerRole",
            newCusRole.getCompanyNo() + "." + newCusRole.getCustomerNo(), "update", "");
        }

      }
      this.addOrUpdateCustomerContractConditions(pCon, pResp, pResp.getCache(), posContext, newContact.getContactNo());
      JSContact jsContactResult = new JSContact();
      jsContactResult.setJSContact(newContact);
      jsContactResult.setJSCustomerRoleData(newCusRole);
      storeResult.setData(jsContactResult);
      // Stored is set only after every write succeeded; any exception above skips this and is
      // rethrown as code 14.
      storeResult.setStored(new Boolean(true));
    } catch (Exception e) {
      throw new TransactException(14, e);
    }

    return (storeResult);

  }


  public void Xexecute(Session pSession, IResponder pResp)
    throws Exception {

  }


  /**
   * @return the contact
   */
  public JSContact getJsContact() {
    return this.jsContact;
  }


  /**
   * @param pJsContact
   *          the contact to set
   */
  public void setJsContact(JSContact pJsContact) {
    this.jsContact = pJsContact;
  }


  /**
   * @return the action
   */
  public int getAction() {
    return this.action;
  }


  /**
   * @param pAction
   *          the action to set
   */
  public void setAction(int pAction) {
    this.action = pAction;
  }

  /**
   * Returns the first column of the single-row query plus one, so 41 gives 42; NULL from MAX over
   * an empty table reads as 0 and gives 1. Both resources are closed even when the query fails.
   */
  private Long getNextUpdateCnt(Connection pCon, String pSql)
    throws SQLException {
    PreparedStatement vPs = null;
    ResultSet vR = null;
    try {
      vPs = pCon.prepareStatement(pSql);
      vR = vPs.executeQuery();
      Long nextId = new Long(1);
      if (vR.next()) {
        nextId = new Long(vR.getLong(1) + 1);
      }
      return (nextId);
    } finally {
      this.close(vR);
      this.close(vPs);
    }
  }


  public boolean isIgnoreRoleUpdate() {
    return this.ignoreRoleUpdate;
  }


  public void setIgnoreRoleUpdate(boolean pIgnoreRoleUpdate) {
    this.ignoreRoleUpdate = pIgnoreRoleUpdate;
  }


  public HashMap<String, JSCustomerContractCondition> getJsCustomerContactConditions() {
    return this.jsCustomerContactConditions;
  }


  public void setJsCustomerContactConditions(HashMap<String, JSCustomerContractCondition> jsCustomerContactConditions) {
    this.jsCustomerContactConditions = jsCustomerContactConditions;
  }

}
