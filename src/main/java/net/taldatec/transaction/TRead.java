package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;

/**
 * Reads one row by primary key: key holds the key values, row is an empty bean that receives the
 * row. Subclasses override executeSQL for other reads.
 */
public class TRead extends Transaction {

	private static final long serialVersionUID = 1L;

	private TRow key;

	private TRow row;

	/** false for reads that only the server may answer (from the database, not a client cache) */
	private boolean client = true;

	public TRow getKey() {
		return this.key;
	}

	public void setKey(TRow key) {
		this.key = key;
	}

	public TRow getRow() {
		return this.row;
	}

	public void setRow(TRow row) {
		this.row = row;
	}

	public boolean isClient() {
		return this.client;
	}

	public void setClient(boolean client) {
		this.client = client;
	}

	/**
	 * Reads key into row through the cache table of row's class; returns row, or null when no row
	 * has that key.
	 */
	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		try {
			return cache.getCacheTable(this.row).read(c, this.key, this.row);
		} catch (TransactException e) {
			if (e.getCode() == 11) {
				return null;
			}
			throw e;
		}
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}
}
