package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;

/**
 * Deletes the row with key's primary key from the cache table of key's class; returns the key.
 */
public class TDelete extends Transaction {

	private static final long serialVersionUID = 1L;

	private TRow key;

	public TDelete() {
	}

	public TDelete(TRow key) {
		this.key = key;
	}

	public TRow getKey() {
		return this.key;
	}

	public void setKey(TRow key) {
		this.key = key;
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		return cache.getCacheTable(this.key).delete(c, this.key);
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}
}
