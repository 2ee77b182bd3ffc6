package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;

/**
 * Updates a row by its primary key through the cache table of its class: only the columns that
 * differ from oldRow, or all when oldRow is null. Returns the row.
 */
public class TUpdate extends Transaction {

	private static final long serialVersionUID = 1L;

	private TRow row;

	private TRow oldRow;

	public TUpdate() {
	}

	public TUpdate(TRow row, TRow oldRow) {
		this.row = row;
		this.oldRow = oldRow;
	}

	public TRow getRow() {
		return this.row;
	}

	public void setRow(TRow row) {
		this.row = row;
	}

	public TRow getOldRow() {
		return this.oldRow;
	}

	public void setOldRow(TRow oldRow) {
		this.oldRow = oldRow;
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		return cache.getCacheTable(this.row).update(c, this.row, this.oldRow);
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}
}
