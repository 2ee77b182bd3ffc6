/*
 * Reads the highest id or change counter from each of twenty tables for one tenant number and POS
 * code, and collects the results in one PosNoteIds. tenantNo and posCd must be set before
 * execution, because every query binds them to its two placeholders. Each getGreatest method
 * passes its SQL to one of three helpers: getInt and getLong return a single nullable value, and
 * getMap returns a drawer-to-value map. executeSQL runs all queries on one connection. executeSQL2
 * does the same but reads the two e-cash values from a second connection when one is given.
 */
package net.mibetix.pos.beans;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;

import net.taldatec.logging.ILog;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IMultiDBTransaction;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;

public class GetPosNoteIds extends TRead implements IMultiDBTransaction {
   private static final long             serialVersionUID = 1L;
   /**
    * Bound as parameter 1 of every query through setInt, which unboxes it. It must be set before
    * execution, or a NullPointerException is thrown.
    */
   private Integer                       tenantNo;
   /**
    * Bound as parameter 2 of every query.
    */
   private String                        posCd;

   private PosNoteIds                    pnids            = new PosNoteIds();

   public GetPosNoteIds() {
      this.setNotify(false);
      this.setClient(false);
   }

   public Integer getTenantNo() {
      return tenantNo;
   }

   public void setTenantNo(Integer tenantNo) {
      this.tenantNo = tenantNo;
   }

   public String getPosCd() {
      return posCd;
   }

   public void setPosCd(String posCd) {
      this.posCd = posCd;
   }

   /**
    * Runs a one-column query bound to tenantNo and posCd and returns the first row's value, or
    * null. With max() and no matching rows the database returns one row holding NULL. getInt then
    * gives 0 and wasNull is true, so the method returns null instead of 0. A query that returns no
    * rows at all also gives null.
    */
   private Integer getInt(Connection connection, String sql) throws SQLException {

      PreparedStatement ps = null;
      ResultSet r = null;

      try {
         ps = connection.prepareStatement(sql);

         ps.setInt(1, tenantNo);
         ps.setString(2, posCd);

         r = ps.executeQuery();

         if (r.next()) {
            int id = r.getInt(1);
            if (!r.wasNull()) {
               return new Integer(id);
            }
         }
         return null;
      }
      finally {
         if (r != null) {
            try {
               r.close();
            }
            catch (SQLException e) {
            }
         }
         if (ps != null) {
            try {
               ps.close();
            }
            catch (SQLException e) {
            }
         }
      }
   }

   /**
    * Works like getInt but reads the column as a long. It serves the update and insert counters
    * and the three transaction-id queries.
    */
   private Long getLong(Connection connection, String sql) throws SQLException {

      PreparedStatement ps = null;
      ResultSet r = null;

      try {
         ps = connection.prepareStatement(sql);

         ps.setInt(1, tenantNo);
         ps.setString(2, posCd);

         r = ps.executeQuery();

         if (r.next()) {
            long id = r.getLong(1);
            if (!r.wasNull()) {
               return new Long(id);
            }
         }
         return null;
      }
      finally {
         if (r != null) {
            try {
               r.close();
            }
            catch (SQLException e) {
            }
         }
         if (ps != null) {
            try {
               ps.close();
            }
            catch (SQLException e) {
            }
         }
      }
   }

   /**
    * Runs a two-column query and maps column 1, the drawer, to column 2, the value. Unlike getInt
    * and getLong, it returns an empty map rather than null when no rows match. The LinkedHashMap
    * keeps rows in the order the database returned them.
    */
   private LinkedHashMap<Integer, Long> getMap(Connection connection, String sql) throws SQLException {

      PreparedStatement ps = null;
      LinkedHashMap<Integer, Long> map = new LinkedHashMap<Integer, Long>();
      ResultSet r = null;

      try {
         ps = connection.prepareStatement(sql);

         ps.setInt(1, tenantNo);
         ps.setString(2, posCd);

         r = ps.executeQuery();

         // The queries group by drawer_no, so each drawer appears once and put does not overwrite
         // an earlier row.
         while (r.next()) {
            int drawer = r.getInt(1);
            long id = r.getLong(2);
            map.put(drawer, id);
         }
         return map;
      }
      finally {
         if (r != null) {
            try {
               r.close();
            }
            catch (SQLException e) {
            }
         }
         if (ps != null) {
            try {
               ps.close();
            }
            catch (SQLException e) {
            }
         }
      }
   }

   private Integer getGreatestSalesInvId(Connection connection) throws SQLException {
      // Every query puts tenant_no before pos_cd in its where clause, matching the helpers'
      // binding of tenantNo to parameter 1 and posCd to parameter 2. Any new query must keep that
      // order.
      return getInt(connection, "select max(sales_inv_id) from sales_invs" + " where tenant_no=? and pos_cd=?");
   }

   private Integer getGreatestSalesTipId(Connection connection) throws SQLException {
      return getInt(connection, "select max(pos_sales_tip_id) from pos_sales_tips" + " where tenant_no=? and pos_cd=?");
   }

   private Integer getGreatestSalesTipPositionId(Connection connection) throws SQLException {
      return getInt(connection, "select max(pos_sales_tip_position_id) from pos_sales_tip_positions" + " where tenant_no=? and pos_cd=?");
   }

   private Integer getGreatestSalesDlnId(Connection connection) throws SQLException {
      return getInt(connection, "select max(sales_dln_id) from sales_dlns" + " where tenant_no=? and pos_cd=?");
   }

   private Integer getGreatestStockDlnId(Connection connection) throws SQLException {
      return getInt(connection, "select max(stock_dln_id) from stock_dlns" + " where tenant_no=? and pos_cd=?");
   }

   private Integer getGreatestPurchaseDlnId(Connection connection) throws SQLException {
      return getInt(connection, "select max(purchase_dln_id) from purchase_dlns" + " where tenant_no=? and pos_cd=?");
   }

   private Integer getGreatestPurchaseInvId(Connection connection) throws SQLException {
      return getInt(connection, "select max(purchase_inv_id) from purchase_invs" + " where tenant_no=? and pos_cd=?");
   }

   private LinkedHashMap<Integer, Long> getGreatestPosDrawerSessionIds(Connection connection) throws SQLException {
      // Gives the latest session id for each drawer rather than one value for the whole POS.
      return getMap(connection, "select drawer_no, max(pos_session_id) from pos_sessions" + " where tenant_no=? and pos_cd=? group by drawer_no");
   }

   // Session id and payment id are combined into one ordered value per drawer.
   private LinkedHashMap<Integer, Long> getGreatestPosSessionPaymentIds(Connection connection) throws SQLException {
      // Example: session 12 and payment 345 give 12 * 1000000000 + 345 = 12000000345. Dividing by
      // 1000000000 gives back 12 with remainder 345, provided payment ids stay below 1000000000.
      // The cast to bigint makes the product 64-bit, since 12000000345 already exceeds the int
      // maximum of 2147483647. max therefore picks the highest session first and the highest
      // payment within it.
      return getMap(connection, "select drawer_no, max((cast (pos_session_id as bigint) * 1000000000) + pos_payment_id) from pos_payments" + " where tenant_no=? and pos_cd=? group by drawer_no");
   }

   /**
    * Counter columns such as update_cnt and rep_insert_cnt are read through getLong and returned
    * as Long.
    */
   private Long getGreatestPosDayClosureUpdateCnt(Connection connection) throws SQLException {
      return getLong(connection, "select max(update_cnt) from pos_day_closures" + " where tenant_no=? and pos_cd=?");
   }

   private Long getGreatestDrawerDayClosureUpdateCnt(Connection connection) throws SQLException {
      return getLong(connection, "select max(update_cnt) from drawer_day_closures" + " where tenant_no=? and pos_cd=?");
   }

   private Integer getGreatestSalesVoucherId(Connection connection) throws SQLException {
      return getInt(connection, "select max(sales_voucher_id) from sales_vouchers" + " where tenant_no=? and pos_cd=?");
   }

   private Long getGreatestEcashTransactionUpdateCnt(Connection connection) throws SQLException {
      return getLong(connection, "select max(update_cnt) from ecash_transactions" + " where tenant_no=? and pos_cd=?");
   }

   private Long getGreatestEcashTransactionNoteRepInsertCnt(Connection connection) throws SQLException {
      return getLong(connection, "select max(rep_insert_cnt) from ecash_transaction_notes" + " where tenant_no=? and pos_cd=?");
   }

   private Long getGreatestPosCashSnapshotRepInsertCnt(Connection connection) throws SQLException {
      return getLong(connection, "select max(rep_insert_cnt) from pos_cash_snapshots" + " where tenant_no=? and pos_cd=?");
   }

   private Long getGreatestSalesVoucherUseUpdateCnt(Connection connection) throws SQLException {
      return getLong(connection, "select max(update_cnt) from sales_voucher_uses" + " where tenant_no=? and pos_cd=?");
   }

   private Integer getGreatestExternalVoucherUseId(Connection connection) throws SQLException {
      return getInt(connection, "select max(external_voucher_use_id) from external_voucher_uses" + " where tenant_no=? and pos_cd=?");
   }

   private Long getGreatestSalesInvTransactionId(Connection connection) throws SQLException {
      // Uses a different case style but binds tenant_no and pos_cd in the same order as the other
      // queries.
      return getLong(connection, "SELECT max(sales_inv_transaction_id) from sales_inv_transactions where tenant_no = ? AND pos_cd = ?");
   }

   private Long getGreatestPurchaseInvTransactionId(Connection connection) throws SQLException {
      return getLong(connection, "SELECT max(purchase_inv_transaction_id) from purchase_inv_transactions where tenant_no = ? AND pos_cd = ?");
   }

   private Long getGreatestPosPaymentTransactionId(Connection connection) throws SQLException {
      return getLong(connection, "SELECT max(payment_transaction_id) from pos_payment_transactions where tenant_no = ? AND pos_cd = ?");
   }

   /**
    * All values are read from one connection. A SQLException fails the read with code 14, so no
    * partly filled pnids is returned. The same pnids instance is reused and overwritten on each
    * call.
    */
   public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
      // Recreates an empty holder if the field is null, so the setters below always have a target.
      if (pnids == null) {
         pnids = new PosNoteIds();
      }
      try {
         // Each value comes from its own statement, run one after another on the same connection.
         // A table with no rows for this POS sets its field to null, while the two drawer maps
         // become empty.
         pnids.setSalesInvId(this.getGreatestSalesInvId(connection));
         pnids.setSalesDlnId(this.getGreatestSalesDlnId(connection));
         pnids.setPurchaseDlnId(this.getGreatestPurchaseDlnId(connection));
         pnids.setPurchaseInvId(this.getGreatestPurchaseInvId(connection));
         pnids.setStockDlnId(this.getGreatestStockDlnId(connection));
         pnids.setPosDrawerSessionIds(this.getGreatestPosDrawerSessionIds(connection));
         pnids.setPosSessionPaymentIds(this.getGreatestPosSessionPaymentIds(connection));
         pnids.setPosDayClosureUpdateCnt(this.getGreatestPosDayClosureUpdateCnt(connection));
         pnids.setDrawerDayClosureUpdateCnt(this.getGreatestDrawerDayClosureUpdateCnt(connection));
         pnids.setSalesVoucherId(this.getGreatestSalesVoucherId(connection));
         pnids.setSalesVoucherUseUpdateCnt(this.getGreatestSalesVoucherUseUpdateCnt(connection));
         pnids.setExternalVoucherUseId(this.getGreatestExternalVoucherUseId(connection));
         pnids.setSalesTipId(this.getGreatestSalesTipId(connection));
         pnids.setPosSalesTipPositionId(this.getGreatestSalesTipPositionId(connection));
         pnids.setSalesInvTransactionId(this.getGreatestSalesInvTransactionId(connection));
         pnids.setPosCashSnapshotRepInsertCnt(this.getGreatestPosCashSnapshotRepInsertCnt(connection));
         pnids.setPurchaseInvTransactionId(this.getGreatestPurchaseInvTransactionId(connection));
         pnids.setPosPaymentTransactionId(this.getGreatestPosPaymentTransactionId(connection));
         pnids.setEcashTransactionUpdateCnt(this.getGreatestEcashTransactionUpdateCnt(connection));
         pnids.setEcashTransactionNoteRepInsertCnt(this.getGreatestEcashTransactionNoteRepInsertCnt(connection));

      }
      catch (SQLException e) {
         throw new TransactException(14, e);
      }
      return pnids;
   }

   /**
    * There is no cache-only version of this read, so it returns null rather than a PosNoteIds.
    */
   public Serializable executeCache(Cache cache) throws TransactException {
      return null;
   }

   /**
    * Matches executeSQL for the first eighteen values; only the two e-cash counters depend on
    * connection2. With connection2 null, everything is read from connection, giving the same
    * result as executeSQL. A SQLException from either connection ends the read with code 14, and
    * the holder is not returned.
    */
   public Serializable executeSQL2(Connection connection, Connection connection2, Cache cache, ILog logger) throws TransactException {
      if (pnids == null) {
         pnids = new PosNoteIds();
      }
      try {
         pnids.setSalesInvId(this.getGreatestSalesInvId(connection));
         pnids.setSalesDlnId(this.getGreatestSalesDlnId(connection));
         pnids.setPurchaseDlnId(this.getGreatestPurchaseDlnId(connection));
         pnids.setPurchaseInvId(this.getGreatestPurchaseInvId(connection));
         pnids.setStockDlnId(this.getGreatestStockDlnId(connection));
         pnids.setPosDrawerSessionIds(this.getGreatestPosDrawerSessionIds(connection));
         pnids.setPosSessionPaymentIds(this.getGreatestPosSessionPaymentIds(connection));
         pnids.setPosDayClosureUpdateCnt(this.getGreatestPosDayClosureUpdateCnt(connection));
         pnids.setDrawerDayClosureUpdateCnt(this.getGreatestDrawerDayClosureUpdateCnt(connection));
         pnids.setSalesVoucherId(this.getGreatestSalesVoucherId(connection));
         pnids.setSalesVoucherUseUpdateCnt(this.getGreatestSalesVoucherUseUpdateCnt(connection));
         pnids.setExternalVoucherUseId(this.getGreatestExternalVoucherUseId(connection));
         pnids.setSalesTipId(this.getGreatestSalesTipId(connection));
         pnids.setPosSalesTipPositionId(this.getGreatestSalesTipPositionId(connection));
         pnids.setSalesInvTransactionId(this.getGreatestSalesInvTransactionId(connection));
         pnids.setPosCashSnapshotRepInsertCnt(this.getGreatestPosCashSnapshotRepInsertCnt(connection));
         pnids.setPurchaseInvTransactionId(this.getGreatestPurchaseInvTransactionId(connection));
         pnids.setPosPaymentTransactionId(this.getGreatestPosPaymentTransactionId(connection));
         // When connection2 is given, ecash_transactions and ecash_transaction_notes are queried
         // on it, using the same tenantNo and posCd bindings as the primary queries.
         if (connection2 != null) {
            pnids.setEcashTransactionUpdateCnt(this.getGreatestEcashTransactionUpdateCnt(connection2));
            pnids.setEcashTransactionNoteRepInsertCnt(this.getGreatestEcashTransactionNoteRepInsertCnt(connection2));
         }
         else {
            pnids.setEcashTransactionUpdateCnt(this.getGreatestEcashTransactionUpdateCnt(connection));
            pnids.setEcashTransactionNoteRepInsertCnt(this.getGreatestEcashTransactionNoteRepInsertCnt(connection));
         }
      }
      catch (SQLException e) {
         throw new TransactException(14, e);
      }
      return pnids;
   }

}
