package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.logging.ILog;

/**
 * A transaction that may use a second database. The server calls executeSQL2 instead of
 * executeSQL; connection2 is null when no second database is set up.
 */
public interface IMultiDBTransaction {

	public Serializable executeSQL2(Connection connection, Connection connection2, Cache cache, ILog logger) throws TransactException;
}
