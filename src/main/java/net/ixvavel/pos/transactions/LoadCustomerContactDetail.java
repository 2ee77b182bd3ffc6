/*
 * Gathers a customer's contact summary for the session's tenant and pos code: last visit time and
 * revenue, plus the latest note, the latest note with services, the latest with products and the
 * latest credit note. executeSql runs five loaders in turn on one shared JSCustomerContactDetail.
 * Each loader fills its own fields and returns the same bean, so a failing query only leaves its
 * own fields unset. Each latest-note loader finds an id with MAX and hands it to readSalesInv,
 * which fetches the full record through a ReadVRSalesInv agent.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.pos.beans.SalesInv;
import de.mibetix.pos.beans.SalesInvPosition;
import de.mibetix.pos.db.transactions.ReadVRSalesInv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.taldatec.transaction.TransactException;
import net.rl.obj.json.transaction.AbstractJsonSqlTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.mibetix.pos.beans.JSCustomerContactDetail;
import net.mibetix.pos.beans.VRSalesInv;

public class LoadCustomerContactDetail extends AbstractJsonSqlTransaction {
  private Integer customerNo;

  private Integer detailType;

  private String sessionHash;

  private static final long serialVersionUID = 1L;

  public boolean requiresSession() {
    return true;
  }

  public String getSessionHash() {
    return this.sessionHash;
  }

  public void setSessionHash(String sessionHash) {
    this.sessionHash = sessionHash;
  }

  /**
   * If customerNo is null, the unboxing in every loader throws, each loader prints the error and
   * skips its fields, and the reply is a bean holding a null customer number.
   */
  public void executeSql(Session session, IResponder response, Connection c) throws Exception {

    JSCustomerContactDetail result = new JSCustomerContactDetail();

    result = this.loadCustomerRevenue(response, c, result);
    result = this.loadLastSalesInvWithServices(response, c, result);
    result = this.loadLastSalesInvWithProducts(response, c, result);
    result = this.loadLastSalesInv(response, c, result);
    result = this.loadLastSalesInvCredit(response, c, result);

    result.setCustomerNo(this.customerNo);

    // Called once, after every loader has written its fields, just before the bean is sent as the
    // reply.
    result.doubleToString();
    response.respond(result);
  }

  private JSCustomerContactDetail loadCustomerRevenue(IResponder response, Connection c, JSCustomerContactDetail result) {
    PreparedStatement ps = null;
    ResultSet r = null;

    try {

      // An aggregate query always yields one row; for a customer with no uncanceled type-1
      // invoices both columns are SQL NULL, which JDBC reads as a null timestamp and a revenue of
      // 0.0.
      String sql = " select Max(sales_inv_ts) ,SUM(total_gross_price )";

      sql = sql + " from sales_invs ";

      // coalesce makes rows with a null canceled flag count as not canceled.
      sql = sql + " WHERE  tenant_no= ? and pos_cd= ? AND customer_no = ?  AND sales_inv_type = 1 AND coalesce(canceled, 0)  = 0";

      System.err.println("SQL: " + sql);

      ps = c.prepareStatement(sql);
      // qp walks the placeholders in order, so the set calls must follow the order of the question
      // marks: tenant, pos code, customer.
      int qp = 1;

      ps.setInt(qp++, response.getIntProperty("tenant-no", 1));
      ps.setString(qp++, response.getProperty("pos-cd"));
      ps.setInt(qp++, this.customerNo);

      r = ps.executeQuery();

      if (r.next()) {
        result.setLastVisitTs(r.getTimestamp(1));
        result.setTotalRevenue(r.getDouble(2));
      }

    } catch (Exception ex) {
      ex.printStackTrace();
      // The error is swallowed so the remaining loaders still run; the bean keeps whatever was set
      // before the failure.
      return result;
    } finally {
      this.close(r);
      this.close(ps);
    }

    return result;

  }

  private JSCustomerContactDetail loadLastSalesInvCredit(IResponder response, Connection c, JSCustomerContactDetail result) {
    PreparedStatement ps = null;
    ResultSet r = null;

    try {

      response.getCache().getCacheTable(SalesInvPosition.class.getName());

      String sql = " select MAX(si.sales_inv_id) ";

      sql = sql + " from sales_invs si ";

      // Type 2 rows are picked whether or not they are canceled, unlike the revenue, service and
      // product queries, which check canceled.
      sql = sql + " where si.tenant_no= ? and si.pos_cd= ? AND si.customer_no = ?  AND si.sales_inv_type = 2";

      System.err.println("SQL: " + sql);

      ps = c.prepareStatement(sql);
      int qp = 1;

      ps.setInt(qp++, response.getIntProperty("tenant-no", 1));
      ps.setString(qp++, response.getProperty("pos-cd"));
      ps.setInt(qp++, this.customerNo);

      r = ps.executeQuery();

      if (r.next()) {

        // MAX over no rows gives NULL, which getInt turns into 0, so readSalesInv is asked for id
        // 0; fields are set only when it returns a record.
        VRSalesInv vr = this.readSalesInv(response, new Integer(r.getInt(1)));

        if (vr != null) {
          result.setLastCreditNote(vr.getJSNote());
          result.getLastCreditNote().doubleValuesToString();
        }

      }

    } catch (Exception ex) {
      ex.printStackTrace();
      return result;
    } finally {
      this.close(r);
      this.close(ps);
    }

    return result;
  }

  private JSCustomerContactDetail loadLastSalesInv(IResponder response, Connection c, JSCustomerContactDetail result) {
    PreparedStatement ps = null;
    ResultSet r = null;

    try {

      response.getCache().getCacheTable(SalesInvPosition.class.getName());

      String sql = " select MAX(si.sales_inv_id) ";

      sql = sql + " from sales_invs si ";

      // Same invoice type as the revenue query but without the canceled filter, so the newest
      // type-1 invoice is taken even if it is canceled.
      sql = sql + " where si.tenant_no= ? and si.pos_cd= ? AND si.customer_no = ?  AND si.sales_inv_type = 1";

      System.err.println("SQL: " + sql);

      ps = c.prepareStatement(sql);
      int qp = 1;

      ps.setInt(qp++, response.getIntProperty("tenant-no", 1));
      ps.setString(qp++, response.getProperty("pos-cd"));
      ps.setInt(qp++, this.customerNo);

      r = ps.executeQuery();

      if (r.next()) {

        VRSalesInv vr = this.readSalesInv(response, new Integer(r.getInt(1)));

        if (vr != null) {
          result.setLastNote(vr.getJSNote());
          result.getLastNote().doubleValuesToString();
        }

      }

    } catch (Exception ex) {
      ex.printStackTrace();
      return result;
    } finally {
      this.close(r);
      this.close(ps);
    }

    return result;
  }

  private JSCustomerContactDetail loadLastSalesInvWithServices(IResponder response, Connection c, JSCustomerContactDetail result) {
    PreparedStatement ps = null;
    ResultSet r = null;

    try {

      response.getCache().getCacheTable(SalesInvPosition.class.getName());

      String sql = " select MAX(p.sales_inv_id) ";

      sql = sql + " from sales_inv_positions p ";

      sql = sql + " left join sales_invs si ";

      sql = sql + " on p.tenant_no = si.tenant_no AND p.pos_cd = si.pos_cd AND p.sales_inv_id = si.sales_inv_id ";

      // The subquery limits positions to the customer's uncanceled type-1 invoices; MAX then picks
      // the highest such invoice id that has a qualifying position.
      sql = sql + " where p.sales_inv_id In (SELECT sales_inv_id FROM sales_invs WHERE   tenant_no= ? and pos_cd= ? AND customer_no = ?  AND sales_inv_type = 1 AND coalesce(canceled, 0)  = 0)";

      // Only positions with a non-empty item code count, with a null code treated as empty.
      sql = sql + " AND coalesce (p.item_cd, '' ) <> '' ";

      // stockable 0 or null selects the service positions; the product loader differs only in
      // requiring exactly 1.
      sql = sql + " AND coalesce (p.stockable, 0 ) = 0 ";

      System.err.println("SQL: " + sql);

      ps = c.prepareStatement(sql);
      int qp = 1;

      ps.setInt(qp++, response.getIntProperty("tenant-no", 1));
      ps.setString(qp++, response.getProperty("pos-cd"));
      ps.setInt(qp++, this.customerNo);

      r = ps.executeQuery();

      if (r.next()) {

        VRSalesInv vr = this.readSalesInv(response, new Integer(r.getInt(1)));

        if (vr != null) {
          result.setLastService(vr.getJSNote());
          result.getLastService().doubleValuesToString();
        }

      }

    } catch (Exception ex) {
      ex.printStackTrace();
      return result;
    } finally {
      this.close(r);
      this.close(ps);
    }

    return result;
  }

  private JSCustomerContactDetail loadLastSalesInvWithProducts(IResponder response, Connection c, JSCustomerContactDetail result) {
    PreparedStatement ps = null;
    ResultSet r = null;

    try {

      response.getCache().getCacheTable(SalesInvPosition.class.getName());

      String sql = " select MAX(p.sales_inv_id) ";

      sql = sql + " from sales_inv_positions p ";

      sql = sql + " left join sales_invs si ";

      sql = sql + " on p.tenant_no = si.tenant_no AND p.pos_cd = si.pos_cd AND p.sales_inv_id = si.sales_inv_id ";

      sql = sql + " where p.sales_inv_id In (SELECT sales_inv_id FROM sales_invs WHERE   tenant_no= ? and pos_cd= ? AND customer_no = ?  AND sales_inv_type = 1 AND coalesce(canceled, 0)  = 0)";

      sql = sql + " AND coalesce (p.item_cd, '' ) <> '' ";

      // Only stockable exactly 1 counts here; a null stockable becomes 0 and falls to the service
      // loader instead.
      sql = sql + " AND coalesce (p.stockable, 0 ) = 1 ";

      System.err.println("SQL: " + sql);

      ps = c.prepareStatement(sql);
      int qp = 1;

      ps.setInt(qp++, response.getIntProperty("tenant-no", 1));
      ps.setString(qp++, response.getProperty("pos-cd"));
      ps.setInt(qp++, this.customerNo);

      r = ps.executeQuery();

      if (r.next()) {

        VRSalesInv vr = this.readSalesInv(response, new Integer(r.getInt(1)));

        if (vr != null) {
          result.setLastProduct(vr.getJSNote());
          result.getLastProduct().doubleValuesToString();
        }

      }

    } catch (Exception ex) {
      ex.printStackTrace();
      return result;
    } finally {
      this.close(r);
      this.close(ps);
    }

    return result;
  }

  /**
   * Builds a SalesInv key from tenant, pos code, company and the given id, with 0 as the property
   * default, and runs ReadVRSalesInv through the agent. It returns null when the agent returns
   * null or throws TransactException. A result of another type makes the cast throw, and the
   * calling loader's catch absorbs that.
   */
  private VRSalesInv readSalesInv(IResponder response, Integer salesInvId) {
    ReadVRSalesInv tr = new ReadVRSalesInv();

    SalesInv si = new SalesInv();
    si.setTenantNo(response.getIntProperty("tenant-no", 0));
    si.setPosCd(response.getProperty("pos-cd"));
    si.setCompanyNo(response.getIntProperty("company-no", 0));
    si.setSalesInvId(salesInvId);

    tr.setKey(si);
    tr.setRow(new SalesInv());

    Object r;
    try {
      r = response.executeAgent(tr);
      if (r == null) {
        return null;
      }
      return (VRSalesInv) r;
    } catch (TransactException e1) {
      e1.printStackTrace();
    }

    return null;
  }

}
