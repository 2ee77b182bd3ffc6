package de.mibetix.catalog;

import java.io.Serializable;

/**
 * A column of a catalog table.
 */
public class TableColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final SqlType sqlType;

	private final boolean nullable;

	public TableColumn(String name, SqlType sqlType, boolean nullable) {
		this.name = name;
		this.sqlType = sqlType;
		this.nullable = nullable;
	}

	public String getName() {
		return this.name;
	}

	public SqlType getSqlType() {
		return this.sqlType;
	}

	public boolean isNullable() {
		return this.nullable;
	}

	/**
	 * The column definition of a CREATE TABLE: "name TYPE [NOT NULL]".
	 */
	public String getDdl() {
		return this.name + " " + this.sqlType.getDdl() + (this.nullable ? "" : " NOT NULL");
	}
}
