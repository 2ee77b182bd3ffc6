/*
 * Stores a sales invoice sent through replication on one database connection. executeSQL refuses
 * an aggregate with no invoice row and then calls store, which writes the invoice row first and
 * then its dependent rows. store is static, so other code can write an aggregate on its own
 * connection. executeSQL2 chooses the target connection, and executeCache leaves the cache as it
 * is. Because every write uses the connection it is given, committing or rolling back is left to
 * the caller.
 */
package de.mibetix.pos.db.replication;

import de.mibetix.pos.beans.PosPayment;
import de.mibetix.pos.beans.SalesInv;
import de.mibetix.pos.beans.SalesInvPayment;
import de.mibetix.pos.beans.SalesInvPosition;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

import net.mibetix.pos.beans.VRSalesInv;
import net.taldatec.logging.ILog;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IMultiDBTransaction;
import net.taldatec.transaction.ReplicationTransaction;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;

/**
 * Replication step that stores a complete sales invoice: the invoice row is upserted, its
 * positions and invoice payments replace the stored ones, its till payments are
 * upserted.
 */
public class RepStoreVRSalesInv extends ReplicationTransaction implements IMultiDBTransaction {

  private static final long serialVersionUID = 1L;

  private VRSalesInv vrSalesInv;

  @Override
  public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
    // The invoice row supplies the key that replace deletes by, so without it nothing could be
    // written; this fails with code 14.
    if (vrSalesInv == null || vrSalesInv.getSalesInv() == null) {
      throw new TransactException(14, "no sales_inv");
    }
    store(connection, cache, vrSalesInv);
    return null;
  }

  /** Writes the invoice aggregate on the given connection. */
  public static void store(Connection connection, Cache cache, VRSalesInv vr) throws TransactException {
    SalesInv si = vr.getSalesInv();
    upsert(connection, cache.getCacheTable(SalesInv.class.getName()), si);
    // replace deletes by the invoice's key but inserts the rows as they are given, so each
    // position and payment must already carry the invoice's tenant, POS code and invoice id.
    replace(connection, cache.getCacheTable(SalesInvPosition.class.getName()), si, vr.getSalesInvPositions().values());
    replace(connection, cache.getCacheTable(SalesInvPayment.class.getName()), si, vr.getSalesInvPayments().values());
    // Till payments are upserted one at a time rather than replaced, so stored till payments that
    // are missing from the aggregate stay in the table.
    for (PosPayment p : vr.getPosPayments().values()) {
      upsert(connection, cache.getCacheTable(PosPayment.class.getName()), p);
    }
  }

  /** Updates the row when it exists (read code 11 = not there), otherwise inserts it. */
  private static void upsert(Connection connection, CacheTable ct, TRow row) throws TransactException {
    TRow old;
    try {
      // The row serves as the key, and a new empty instance of its class receives the stored
      // values, which update then gets as the old state. The row class needs a no-argument
      // constructor; otherwise this fails with code 14.
      old = ct.read(connection, row, row.getClass().getDeclaredConstructor().newInstance());
    } catch (TransactException tex) {
      // Only "not found" (code 11) leads to an insert; any other read error is passed on
      // unchanged.
      if (tex.getCode() != 11) {
        throw tex;
      }
      ct.insert(connection, row, false);
      return;
    } catch (ReflectiveOperationException rex) {
      throw new TransactException(14, rex);
    }
    ct.update(connection, row, old);
  }

  /** Deletes the invoice's rows of the table, then inserts the given ones. */
  private static void replace(Connection connection, CacheTable ct, SalesInv si, Collection<? extends TRow> rows) throws TransactException {
    // When the invoice has no stored rows, the delete removes nothing and the inserts follow. When
    // the collection is empty, the invoice ends up with no rows in this table.
    try (PreparedStatement ps = connection.prepareStatement("DELETE FROM " + ct.getTableName() + " WHERE tenant_no = ? AND pos_cd = ? AND sales_inv_id = ?")) {
      ps.setObject(1, si.getTenantNo());
      ps.setString(2, si.getPosCd());
      ps.setObject(3, si.getSalesInvId());
      ps.executeUpdate();
    } catch (SQLException ex) {
      throw new TransactException(14, ex);
    }
    for (TRow row : rows) {
      ct.insert(connection, row, false);
    }
  }

  @Override
  public Serializable executeSQL2(Connection connection, Connection connection2, Cache cache, ILog logger) throws TransactException {
    // When a second connection is given, the invoice is written only there; otherwise it is
    // written on the first connection.
    return (connection2 != null) ? executeSQL(connection2, cache) : executeSQL(connection, cache);
  }

  @Override
  public Serializable executeCache(Cache cache) throws TransactException {
    // Nothing in the cache changes; the invoice goes only to the database.
    return null;
  }

  public VRSalesInv getVrSalesInv() {
    return vrSalesInv;
  }

  public void setVrSalesInv(VRSalesInv vrSalesInv) {
    this.vrSalesInv = vrSalesInv;
  }
}
