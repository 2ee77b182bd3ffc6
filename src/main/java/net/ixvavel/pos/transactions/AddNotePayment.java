/*
 * Records a payment either for the session's POS drawer or against an existing note. It turns the
 * request's payment bean into the matching database transaction and runs it through the
 * responder's agent. Whether noteId is set picks the path: without it a TStorePosPayment for the
 * session's drawer runs; with it, noteType 0 builds a TAddDSalesInvPayment and noteType 1 a
 * TAddSalesInvPayment, both keyed by noteId. Tenant, company, department and pos code come from
 * responder properties. The reply is "+ok" on success, and "-err" for an unmatched noteType or any
 * exception caught inside the work.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.pos.beans.DSalesInvPayment;
import de.mibetix.pos.beans.PosPayment;
import de.mibetix.pos.beans.SalesInvPayment;
import de.mibetix.pos.db.transactions.TAddDSalesInvPayment;
import de.mibetix.pos.db.transactions.TAddSalesInvPayment;
import de.mibetix.pos.db.transactions.TStorePosPayment;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.rl.obj.json.transaction.AbstractJsonSqlTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.mibetix.pos.beans.JSNotePayment;

public class AddNotePayment extends AbstractJsonSqlTransaction {
  private static final long serialVersionUID = 1L;

  private String sessionHash;

  private JSNotePayment jsNotePayment;

  private Integer noteId;

  private Integer noteType;

  /**
   * Copied onto the payment bean before any path is chosen, so a caller that never sets it sends
   * 1.
   */
  private Integer paymentDirection = 1;

  public boolean requiresSession() {
    return true;
  }

  public String getSessionHash() {
    return this.sessionHash;
  }

  public void setSessionHash(final String sessionHash) {
    this.sessionHash = sessionHash;
  }

  /**
   * Only a missing payment bean escapes as an exception, because that check sits before the try;
   * failures after it are printed and end in "-err".
   */
  public void executeSql(Session session, IResponder response, Connection c) throws Exception {

    PreparedStatement ps = null;
    ResultSet r = null;

    if (this.jsNotePayment == null) {
      throw new Exception("no jsNotePayment");
    }

    // The values are converted and the direction is set before branching, so all three bean
    // conversions below see them.
    this.jsNotePayment.stringValuesToDouble();
    this.jsNotePayment.setPaymentDirection(this.paymentDirection);

    try {

      // A null noteId means a drawer payment; on this path the organisational defaults are 1, not
      // the 0 used on the note paths.
      if (this.noteId == null) {
        TStorePosPayment tStorePosPayment = new TStorePosPayment();
        tStorePosPayment.setPosCd(response.getProperty("pos-cd"));
        tStorePosPayment.setTenantNo(response.getIntProperty("tenant-no", 1));
        tStorePosPayment.setCompanyNo(response.getIntProperty("company-no", 1));
        tStorePosPayment.setDepartmentNo(response.getIntProperty("department-no", 1));

        PosPayment sipay = this.jsNotePayment.getAsPosPayment();
        tStorePosPayment.setPosPayment(sipay);
        tStorePosPayment.setJsSession(session);
        tStorePosPayment.setDrawerNo(session.getDrawerNo());

        // The agent's result decides the reply: null means stored, a String is sent back as the
        // reply itself, and anything else is reported as "-noPosSession".
        Serializable returnValue = response.executeAgent(tStorePosPayment);
        if (returnValue == null) {
          response.respond("+ok");
          return;
        } else if (returnValue instanceof String) {
          response.respond(returnValue);
          return;
        } else {
          response.respond("-noPosSession");
          return;
        }
      }

      // Calling equals on a fresh Integer keeps a null noteType from unboxing; null or any value
      // other than 0 and 1 falls through to "-err".
      if (new Integer(0).equals(this.noteType)) {
        // DeliveryNote

        DSalesInvPayment sipay = this.jsNotePayment.getAsDSalesInvPayment();
        TAddDSalesInvPayment addSalesInvPayment = new TAddDSalesInvPayment();
        addSalesInvPayment.setJsSession(session);
        addSalesInvPayment.setPosCd(response.getProperty("pos-cd"));
        addSalesInvPayment.setTenantNo(response.getIntProperty("tenant-no", 0));
        addSalesInvPayment.setCompanyNo(response.getIntProperty("company-no", 0));
        addSalesInvPayment.setDepartmentNo(response.getIntProperty("department-no", 0));
        addSalesInvPayment.setBusinessunitNo(response.getIntProperty("businessunit-no", 0));

        addSalesInvPayment.setSalesInvId(this.noteId);
        addSalesInvPayment.setdSalesInvPayment(sipay);
        // The agent's return value is ignored here, so only an exception keeps "+ok" from being
        // sent.
        response.executeAgent(addSalesInvPayment);

        response.respond("+ok");
        return;

      }
      if (new Integer(1).equals(this.noteType)) {
        // sales inv

        SalesInvPayment sipay = this.jsNotePayment.getAsSalesInvPayment();
        TAddSalesInvPayment addSalesInvPayment = new TAddSalesInvPayment();
        addSalesInvPayment.setJsSession(session);
        addSalesInvPayment.setPosCd(response.getProperty("pos-cd"));
        addSalesInvPayment.setTenantNo(response.getIntProperty("tenant-no", 0));
        addSalesInvPayment.setCompanyNo(response.getIntProperty("company-no", 0));
        addSalesInvPayment.setDepartmentNo(response.getIntProperty("department-no", 0));
        addSalesInvPayment.setBusinessunitNo(response.getIntProperty("businessunit-no", 0));

        addSalesInvPayment.setSalesInvId(this.noteId);
        addSalesInvPayment.setSalesInvPayment(sipay);
        response.executeAgent(addSalesInvPayment);

        response.respond("+ok");
        return;
      }

    } catch (Exception tex) {
      tex.printStackTrace();
    }

    // Reached only when noteId is set but noteType matches neither branch, or after a caught
    // exception.
    response.respond("-err");

  }

  public Integer getNoteId() {
    return this.noteId;
  }

  public void setNoteId(Integer noteId) {
    this.noteId = noteId;
  }

  public Integer getNoteType() {
    return this.noteType;
  }

  public void setNoteType(Integer noteType) {
    this.noteType = noteType;
  }

  public Integer getPaymentDirection() {
    return this.paymentDirection;
  }

  public void setPaymentDirection(Integer paymentDirection) {
    this.paymentDirection = paymentDirection;
  }

}
