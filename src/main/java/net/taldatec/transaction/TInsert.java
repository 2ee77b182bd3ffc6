/*
 * A transaction that inserts its row through the cache table the Cache returns for that row and
 * answers with the same row; executeCache does nothing and returns null.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;

/**
 * Inserts a row into the cache table of its class; returns the row.
 */
public class TInsert extends Transaction {

	private static final long serialVersionUID = 1L;

	private TRow row;

	public TInsert() {
	}

	public TInsert(TRow row) {
		this.row = row;
	}

	public TRow getRow() {
		return this.row;
	}

	public void setRow(TRow row) {
		this.row = row;
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		// CacheTable.insert ignores the false flag, binds every column and wraps any failure in a
		// TransactException with code 14.
		return cache.getCacheTable(this.row).insert(c, this.row, false);
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}
}
