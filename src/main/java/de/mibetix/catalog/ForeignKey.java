package de.mibetix.catalog;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A foreign key of a catalog table. The referenced name is the catalog key (the name) of the
 * referenced table.
 */
public class ForeignKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String refName;

	private String replication;

	private final Map<String, ForeignKeyColumn> foreignKeyColumns = new LinkedHashMap<String, ForeignKeyColumn>();

	public ForeignKey(String name, String refName) {
		this.name = name;
		this.refName = refName;
	}

	public String getName() {
		return this.name;
	}

	public String getRefName() {
		return this.refName;
	}

	public String getReplication() {
		return this.replication;
	}

	public void setReplication(String replication) {
		this.replication = replication;
	}

	public Map<String, ForeignKeyColumn> getForeignKeyColumns() {
		return this.foreignKeyColumns;
	}

	public void addForeignKeyColumn(ForeignKeyColumn column) {
		this.foreignKeyColumns.put(column.getName(), column);
	}

	/**
	 * ALTER TABLE table ADD CONSTRAINT name FOREIGN KEY (cols) REFERENCES ref (refcols)
	 */
	public String getCreateSQL(String tableName) {
		StringBuilder cols = new StringBuilder();
		StringBuilder refCols = new StringBuilder();
		for (ForeignKeyColumn fc : this.foreignKeyColumns.values()) {
			cols.append(cols.length() == 0 ? "" : ", ").append(fc.getName());
			refCols.append(refCols.length() == 0 ? "" : ", ").append(fc.getReferencedName());
		}
		return "ALTER TABLE " + tableName + " ADD CONSTRAINT " + this.name + " FOREIGN KEY (" + cols + ") REFERENCES "
				+ this.refName + " (" + refCols + ")";
	}
}
