package net.ixvavel.pos.transactions;

import de.mibetix.bookclient.BookClient;
import de.mibetix.pos.db.transactions.CRSBookSettings;
import de.mibetix.pos.interfaces.ICRSSessionProvider;

import java.io.Serializable;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.rl.obj.json.transaction.IJsonTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.ixvavel.common.beans.SearchResult;
import net.ixvavel.common.beans.SearchResultEntry;

/**
 * Fetches one customer from the CRS booking service by crsCustomerId. It responds with a
 * SearchResult holding that customer, or an empty SearchResult when the service knows no such
 * customer; a failed call ends in -err. No SQL is
 * run: executeSQL and executeCache both return null.
 */
public class GetCRSCustomer extends TRead implements IJsonTransaction {

  private static final long serialVersionUID = 1L;
  @SuppressWarnings("unused")
  private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");

  private String sessionHash;

  private Date date = null;
  private Integer crsCustomerId;

  @Override
  public void execute(Session session, IResponder response) throws Exception {

    CRSBookSettings crsSettings = new CRSBookSettings();
    crsSettings.getSettings(response);

    // Both the JWT and the client are null unless the responder implements ICRSSessionProvider.
    String jwt = this.getBookJwt(response);
    BookClient bookClient = this.getBookClient(response);

    LinkedHashMap<String, Object> orderResult = null;
    BookClient.PosGetCustomerResult result = null;
    // Any exception here, including the NullPointerException from a null bookClient, reaches the
    // caller, so the client gets -err rather than an empty SearchResult.
    try {
        result = bookClient.posGetCustomer(jwt, crsSettings.getClientId(), crsCustomerId);
    } catch (Exception e) {
      throw e;
    }

    SearchResult sr = new SearchResult();
    if (result != null && result.customer != null) {
        SearchResultEntry searchResultEntry = new SearchResultEntry();
      searchResultEntry.setData(result.customer);
      sr.addData(searchResultEntry);
    }

    response.respond(sr);
  }

  private BookClient getBookClient(IResponder response) {
    BookClient bookClient = null;
    if (response instanceof ICRSSessionProvider) {
      bookClient = ((ICRSSessionProvider) response).getBookClient();
    }
    return bookClient;
  }

  private String getBookJwt(IResponder response) {
    String jwt = null;
    if (response instanceof ICRSSessionProvider) {
      jwt = ((ICRSSessionProvider) response).getBookJWT();
    }
    return jwt;
  }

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
  
  public Integer getCrsCustomerId() {
    return crsCustomerId;
  }
  
  public void setCrsCustomerId(Integer crsCustomerId) {
    this.crsCustomerId = crsCustomerId;
  }

  public GetCRSCustomer() {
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
  public boolean requiresSession() { return true; }
}
