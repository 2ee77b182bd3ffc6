/*
 * Changes the done state of an order in the CRS booking service and replies with a plain status
 * string. execute takes the booking client and JWT from the responder when it is an
 * ICRSSessionProvider and reads the client id from CRSBookSettings. It then calls posOrderDone or
 * posOrderNotDone according to setDone, passing crsOrderId and the session's employee name. The
 * reply is "okay" only when a result comes back with code "0"; every other outcome, including any
 * exception, becomes "error". The SQL and cache hooks inherited from TRead do no work here.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.bookclient.BookClient;
import de.mibetix.pos.db.transactions.CRSBookSettings;
import de.mibetix.pos.interfaces.ICRSSessionProvider;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.rl.obj.json.transaction.IJsonTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;

public class SetCRSOrderState extends TRead implements IJsonTransaction {

  private static final long        serialVersionUID = 1L;
  private String                   sessionHash;
  private Date                     date             = null;
  private Integer                  crsOrderId;
  private Boolean setDone;


  @Override
  public void execute(Session session, IResponder response)
    throws Exception {
    CRSBookSettings crsSettings = new CRSBookSettings();
    // Settings are loaded here, before the client id is read for the calls below.
    crsSettings.getSettings(response);

    String bookJwt = this.getBookJwt(response);
    BookClient bookClient = this.getBookClient(response);
    LinkedHashMap<String, Object> orderResult = null;
    BookClient.PosOrderDoneNotDoneResult result = null;
    try {

      // A null setDone fails on unboxing inside the try, so it ends as an "error" reply like any
      // failed call.
      if (this.getSetDone()) {
        result = bookClient.posOrderDone(bookJwt, crsSettings.getClientId(), this.getCrsOrderId(), session.getEmployeeNm());

      } else {
        result = bookClient.posOrderNotDone(bookJwt, crsSettings.getClientId(), this.getCrsOrderId(), session.getEmployeeNm());
      }


    } catch (Exception e) {
      e.printStackTrace();
    }

    // result stays null when the call threw, so that case also takes the error branch; the code
    // comparison ignores case.
    if (result != null && "0".equalsIgnoreCase(result.code)) {

      response.respond("okay");
    } else {
      response.respond("error");
    }

  }

  /**
   * Yields null when the responder is not an ICRSSessionProvider; execute then fails inside its
   * try and replies "error".
   */
  private BookClient getBookClient(IResponder response) {
    BookClient bookClient = null;

    if (response instanceof ICRSSessionProvider) {
      bookClient = ((ICRSSessionProvider) response).getBookClient();
    }
    return bookClient;
  }

  private String getBookJwt(IResponder response) {
    String bookJwt = null;

    if (response instanceof ICRSSessionProvider) {
      bookJwt = ((ICRSSessionProvider) response).getBookJWT();
    }
    return bookJwt;
  }

  @Override
  public Serializable executeSQL(Connection pConnection, Cache pCache) {

    return null;
  }


  @Override
  public Serializable executeCache(Cache pCache)
    throws TransactException {

    return null;
  }




  public Date getDate() {
    return this.date;
  }


  public void setDate(Date date) {
    this.date = date;
  }


  public String getSessionHash() {

    return this.sessionHash;
  }


  public void setSessionHash(String pSessionHash) {
    this.sessionHash = pSessionHash;

  }


  public boolean requiresSession() {
    return true;
  }


  public Boolean getSetDone() {
    return setDone;
  }

  public void setSetDone(Boolean setDone) {
    this.setDone = setDone;
  }

  public Integer getCrsOrderId() {
    return crsOrderId;
  }

  public void setCrsOrderId(Integer crsOrderId) {
    this.crsOrderId = crsOrderId;
  }

}
