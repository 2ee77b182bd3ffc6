package de.mibetix.pos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;

/**
 * Reads the rows of a cached table that match a WHERE clause into beans.
 */
public final class TableRows {

	private TableRows() {
	}

	/** Rows of ct WHERE where (its ? bound to params in order) as beans of cls; failures give code 14. */
	public static <T extends TRow> List<T> select(Connection c, CacheTable ct, Class<T> cls, String where, Object... params) throws TransactException {
		List<T> rows = new ArrayList<T>();
		try (PreparedStatement ps = c.prepareStatement("SELECT " + ct.getColumnList(null) + " FROM " + ct.getTableName() + " WHERE " + where)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					T row = cls.getDeclaredConstructor().newInstance();
					ct.getResult(row, rs, 1);
					rows.add(row);
				}
			}
		}
		catch (Exception ex) {
			throw new TransactException(14, ex);
		}
		return rows;
	}
}
