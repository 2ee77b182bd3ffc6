/*
 * Holds the name, table, uniqueness flag and column list of one index and renders them as a CREATE
 * INDEX statement, with the columns in the order of the list it was given.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.util.List;

/**
 * An index of a cache table.
 */
public class CacheTableIndex implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String tableName;

	private final boolean unique;

	private final List<String> columns;

	public CacheTableIndex(String name, String tableName, boolean unique, List<String> columns) {
		this.name = name;
		this.tableName = tableName;
		this.unique = unique;
		// The caller's list is kept by reference, so later changes to it show up in the generated
		// SQL.
		this.columns = columns;
	}

	/**
	 * CREATE [UNIQUE] INDEX name ON table (cols)
	 */
	public String getCreateSQL() {
		// Names are not quoted: name ix, table t, columns [a, b], unique gives CREATE UNIQUE INDEX
		// ix ON t (a, b).
		return "CREATE " + (this.unique ? "UNIQUE " : "") + "INDEX " + this.name + " ON " + this.tableName + " ("
				+ String.join(", ", this.columns) + ")";
	}
}
