/*
 * Replicates one e-cash transaction note and its lines into the database as a
 * ReplicationTransaction. executeSQL inserts the note row, then each line row, through the cache
 * tables registered under the bean class names. executeSQL2 picks the connection, and executeCache
 * does nothing. Any failure is rethrown as a TransactException with code 14.
 */
package de.mibetix.pos.db.replication;

import de.mibetix.pos.beans.EcashTransactionNote;
import de.mibetix.pos.beans.EcashTransactionNoteLine;
import de.mibetix.pos.db.replication.bean.RepEcashTransactionNote;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.logging.ILog;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.IMultiDBTransaction;
import net.taldatec.transaction.ReplicationTransaction;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;

public class RepStorePlanetEcashTransactionNote extends ReplicationTransaction implements IMultiDBTransaction {

  private static final long         serialVersionUID = 1L;

  /**
   * Off by default; the two log overloads write to standard error only when this is true.
   */
  boolean                           enableLogging    = false;
  private RepEcashTransactionNote   repEcashTransactionNote;

  public RepEcashTransactionNote getRepEcashTransactionNote() {
    return repEcashTransactionNote;
  }

  public void setRepEcashTransactionNote(RepEcashTransactionNote repEcashTransactionNote) {
    this.repEcashTransactionNote = repEcashTransactionNote;
  }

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
    try {
      // Without a note bean nothing is written, and the call still returns null.
      if (repEcashTransactionNote != null) {
        this.insert(connection, cache.getCacheTable(EcashTransactionNote.class.getName()),
            repEcashTransactionNote.getEcashTransactionNote());
        if (repEcashTransactionNote.getEcashTransactionNoteLines() != null) {
          // Lines are inserted in the iteration order of the map's keySet; a null map inserts the
          // note alone.
          for (Integer noteLineId : repEcashTransactionNote.getEcashTransactionNoteLines().keySet()) {
            this.insert(connection, cache.getCacheTable(EcashTransactionNoteLine.class.getName()),
                repEcashTransactionNote.getEcashTransactionNoteLines().get(noteLineId));
          }
        }
      }
      return null;
    } catch (Exception ex) {
      throw new TransactException(14, ex);
    }
  }

  public void insert(Connection connection, CacheTable ct, TRow trow) throws TransactException {
    // A null row is skipped rather than passed to the cache table.
    if (trow != null) {
      ct.insert(connection, trow, false);
    }
  }

  @Override
  public Serializable executeCache(Cache cache) throws TransactException {
    return null;
  }

  @Override
  public Serializable executeSQL2(Connection connection, Connection connection2, Cache cache, ILog logger)
      throws TransactException {
    // Only one connection is written: the second when present, otherwise the first.
    return (connection2 != null) ? executeSQL(connection2, cache) : executeSQL(connection, cache);
  }

}
