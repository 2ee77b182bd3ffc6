package de.mibetix.catalog;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import de.mibetix.db.BackupTable;

/**
 * A catalog table: its columns in declared order, constants, foreign keys and indices.
 */
public class Table implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String replication;

	private final Map<String, TableColumn> tableColumns = new LinkedHashMap<String, TableColumn>();

	private final Map<String, String> constants = new LinkedHashMap<String, String>();

	private final Map<String, ForeignKey> foreignKeys = new LinkedHashMap<String, ForeignKey>();

	/** index name -> its CREATE INDEX statement */
	private final Map<String, String> indices = new LinkedHashMap<String, String>();

	public Table(String name, String replication) {
		this.name = name;
		this.replication = replication;
	}

	public String getName() {
		return this.name;
	}

	public String getReplication() {
		return this.replication;
	}

	public Map<String, TableColumn> getTableColumns() {
		return this.tableColumns;
	}

	public TableColumn getTableColumn(String name) {
		return this.tableColumns.get(name);
	}

	public void addTableColumn(TableColumn column) {
		this.tableColumns.put(column.getName(), column);
	}

	public Map<String, String> getConstants() {
		return this.constants;
	}

	public Map<String, ForeignKey> getForeignKeys() {
		return this.foreignKeys;
	}

	public Map<String, String> getIndices() {
		return this.indices;
	}

	/**
	 * CREATE TABLE name (col TYPE [NOT NULL], ..., PRIMARY KEY (pk, ...)) with unquoted names.
	 */
	public String getCreateSQL() {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(this.name).append(" (");
		StringBuilder pk = new StringBuilder();
		for (TableColumn tc : this.tableColumns.values()) {
			if (!sql.toString().endsWith("(")) {
				sql.append(", ");
			}
			sql.append(tc.getDdl());
			if (tc instanceof PrimaryKeyColumn) {
				pk.append(pk.length() == 0 ? "" : ", ").append(tc.getName());
			}
		}
		if (pk.length() > 0) {
			sql.append(", PRIMARY KEY (").append(pk).append(")");
		}
		return sql.append(")").toString();
	}

	/**
	 * Writes the columns of this table to its entry of an XML structure backup.
	 */
	public void writeTableMetadata(Connection c, BackupTable bu, PrintWriter log) throws SQLException {
		for (TableColumn tc : this.tableColumns.values()) {
			bu.writeColumn(tc);
		}
	}

	/**
	 * Writes the columns and all rows of this table to its entry of an XML structure backup.
	 */
	public void backupTableWithMeta(Connection c, BackupTable bu, PrintWriter log) throws SQLException {
		this.writeTableMetadata(c, bu, log);
		bu.writeRows(c, this);
	}
}
