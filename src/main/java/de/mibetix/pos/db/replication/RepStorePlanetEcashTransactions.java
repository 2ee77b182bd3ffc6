/*
 * Replicates a list of e-cash transactions and their properties into the database. For each entry,
 * executeSQL upserts the transaction row, then replaces its property rows: it deletes all rows for
 * the transaction's tenant, POS code, terminal code and id, and inserts the entry's properties.
 * executeSQL2 uses the second connection when given, and executeCache does nothing. Any failure
 * stops the loop and is rethrown as a TransactException with code 14.
 */
package de.mibetix.pos.db.replication;

import de.mibetix.pos.beans.EcashTransaction;
import de.mibetix.pos.beans.EcashTransactionProperty;
import de.mibetix.pos.db.replication.bean.RepEcashTransaction;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import net.taldatec.logging.ILog;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IMultiDBTransaction;
import net.taldatec.transaction.ReplicationTransaction;
import net.taldatec.transaction.TransactException;

public class RepStorePlanetEcashTransactions extends ReplicationTransaction implements IMultiDBTransaction {

  private static final long         serialVersionUID = 1L;

  boolean                           enableLogging    = false;

  private LinkedList<RepEcashTransaction> repEcashTransactionList;


  private void log(String message) {
    if (enableLogging)
      System.err.println(message);
  }

  private void log(Exception ex) {
    if (enableLogging)
      ex.printStackTrace(System.err);
  }

  @Override
  public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
    // Holds the POS, transaction and terminal codes of the entry being processed, so the catch
    // block can print the failing entry. If repEcashTransactionList is null, the loop throws
    // before any assignment and an empty code line is printed.
    String currentCodes = "";
    
    
    try {
      // Entries are handled in list order, and each transaction is upserted before its properties
      // are rewritten.
      for (RepEcashTransaction repEct : repEcashTransactionList) {
        currentCodes = repEct.getEcashTransaction().getPosCd() + " " + repEct.getEcashTransaction().getTransactionCd() + " "+repEct.getEcashTransaction().getEcashTerminalCd() ;
       this.upsert(connection, cache.getCacheTable(EcashTransaction.class.getName()),
            repEct.getEcashTransaction());
       this.deleteInsertProperties(connection, cache.getCacheTable(EcashTransactionProperty.class.getName()),
           repEct.getEcashTransaction().getTenantNo(),repEct.getEcashTransaction().getPosCd(), repEct.getEcashTransaction().getEcashTerminalCd(),repEct.getEcashTransaction().getEcashTransactionId(), repEct.getEcashTransactionProperties());
      }
      return null;
    } catch (Exception ex) {
      // Printed every time, unlike the log helpers, before the exception is wrapped.
      System.err.println(" " + currentCodes);
      throw new TransactException(14, ex);
    }
  }

  /**
   * A successful read means the row exists, so it is updated. A TransactException from read leaves
   * update false and the row is inserted instead. Once read succeeds, an update failure is thrown
   * and not followed by an insert.
   */
  public void upsert(Connection connection, CacheTable ct, EcashTransaction ecashTransaction) throws TransactException {
    if (ecashTransaction != null) {
      boolean update = false;
      try {
        ct.read(connection, ecashTransaction, new EcashTransaction());
        update = true;
        ct.update(connection, ecashTransaction, new EcashTransaction());
      } catch (TransactException x) {
        if (update) throw x;
      }
      if (!update)
      ct.insert(connection, ecashTransaction, false);
    }
  }

  public void deleteInsertProperties(Connection connection, CacheTable ct,Integer tenantNo, String posCd, String terminalCd, Integer ecashTransactionId, Vector<EcashTransactionProperty> ecashTransactionProperties) throws TransactException {
      // Deletes by the four key columns and then inserts the given properties, so a null vector
      // leaves the transaction with no property rows. The statement is closed right after the
      // delete so it is not held during the inserts, and finally closes it when execute throws.
      PreparedStatement ps = null;
      try {
        String sql = "DELETE  " 
            + "FROM " + ct.getTableName() + "  "
            + "WHERE tenant_no = ? and pos_cd = ? and ecash_terminal_cd = ? AND ecash_transaction_id = ? ";
        ps = connection.prepareStatement(sql);
        ps.setInt(1, tenantNo);
        ps.setString(2, posCd);
        ps.setString(3, terminalCd);
        ps.setInt(4, ecashTransactionId);
        ps.execute();
        if (ps != null) {
          try {
            ps.close();
          } catch (SQLException e) {
          }
        }
        if (ecashTransactionProperties != null) {
          for (EcashTransactionProperty etp : ecashTransactionProperties) {
            ct.insert(connection, etp, false);
          }
        }
      } catch (SQLException e) {
        // Only SQLExceptions are wrapped here; a TransactException from an insert passes through
        // unchanged.
        throw new TransactException(14, e);
      } finally {
        if (ps != null) {
          try {
            ps.close();
          } catch (SQLException e) {
          }
        }
      }

  }

  @Override
  public Serializable executeCache(Cache cache) throws TransactException {
    return null;
  }
  
  public LinkedList<RepEcashTransaction> getRepEcashTransactionList() {
    return repEcashTransactionList;
  }

  public void setRepEcashTransactionList(LinkedList<RepEcashTransaction> repEcashTransactionList) {
    this.repEcashTransactionList = repEcashTransactionList;
  }

  @Override
  public Serializable executeSQL2(Connection connection, Connection connection2, Cache cache, ILog logger)
      throws TransactException {
    // Only one connection is written: the second when present, otherwise the first.
    return (connection2 != null) ? executeSQL(connection2, cache) : executeSQL(connection, cache);
  }


}
