package de.mibetix.catalog;

/**
 * A column of the table's primary key; never nullable. The key's column order is the table's
 * column order.
 */
public class PrimaryKeyColumn extends TableColumn {

	private static final long serialVersionUID = 1L;

	public PrimaryKeyColumn(String name, SqlType sqlType) {
		super(name, sqlType, false);
	}
}
