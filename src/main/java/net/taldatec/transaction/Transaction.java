package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;

/**
 * A unit of work run by the server on a connection (executeSQL) or against the cache alone
 * (executeCache). After it has run, the server hands it to its transaction listeners unless
 * notify is off.
 */
public abstract class Transaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean notify = true;

	/**
	 * Runs the transaction on the connection; cache may be null for transactions that do not need
	 * it.
	 */
	public abstract Serializable executeSQL(Connection c, Cache cache) throws TransactException;

	public abstract Serializable executeCache(Cache cache) throws TransactException;

	public boolean isNotify() {
		return this.notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}
}
