/*
 * Reads a Catalog from JDBC metadata, limited to the connection's current schema. load collects
 * table and view names, then table() builds each Table in a fixed order: primary keys first, so
 * each column can become a PrimaryKeyColumn, then columns, imported keys and indices. The
 * constraint index names are fetched once per load and shared by all tables, so that indices
 * backing constraints are left out. Only Derby fills that set; for any other dbType every named
 * index is kept. Names go to the metadata calls in their stored case and are lower-cased only
 * inside the catalog.
 */
package de.mibetix.catalog;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the catalog of a live database (the connection's schema) from its JDBC metadata: tables,
 * columns, primary keys, foreign keys, indices and views. Names come back in lower case, the
 * spelling of pos.xml; unquoted they name the same objects.
 */
public class JdbcCatalog {

	public Catalog load(Connection c, int dbType, String name) throws SQLException {
		DatabaseMetaData md = c.getMetaData();
		String schema = c.getSchema();
		Catalog catalog = new Catalog(name);
		// Queried once per load rather than once per table.
		Set<String> constraintIndices = constraintIndices(c, dbType);
		for (String tn : names(md, schema, "TABLE")) {
			// The raw name tn is passed on, because metadata name patterns match names as stored.
			catalog.getTables().put(tn.toLowerCase(), table(md, schema, tn, constraintIndices));
		}
		for (String vn : names(md, schema, "VIEW")) {
			catalog.getViews().add(vn.toLowerCase());
		}
		return catalog;
	}

	private static List<String> names(DatabaseMetaData md, String schema, String type) throws SQLException {
		List<String> names = new ArrayList<String>();
		// "%" matches every name; the one-element type array restricts the result to TABLE or
		// VIEW.
		try (ResultSet rs = md.getTables(null, schema, "%", new String[] { type })) {
			while (rs.next()) {
				names.add(rs.getString("TABLE_NAME"));
			}
		}
		return names;
	}

	private static Table table(DatabaseMetaData md, String schema, String tn, Set<String> constraintIndices) throws SQLException {
		// Metadata carries no replication value, so it stays null.
		Table t = new Table(tn.toLowerCase(), null);
		Set<String> pk = new HashSet<String>();
		try (ResultSet rs = md.getPrimaryKeys(null, schema, tn)) {
			while (rs.next()) {
				pk.add(rs.getString("COLUMN_NAME"));
			}
		}
		try (ResultSet rs = md.getColumns(null, schema, tn, "%")) {
			while (rs.next()) {
				if (!tn.equals(rs.getString("TABLE_NAME"))) {
					continue; // "_" in the name pattern matches any character
				}
				String cn = rs.getString("COLUMN_NAME");
				// getInt yields 0 for a NULL DECIMAL_DIGITS, as for INTEGER columns. For DECIMAL,
				// COLUMN_SIZE is the total digits and so becomes the SqlType length.
				SqlType type = new SqlType(rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"));
				// NULLABLE is ignored for key columns; columnNullableUnknown counts as nullable,
				// since only columnNoNulls gives false.
				t.addTableColumn(pk.contains(cn) ? new PrimaryKeyColumn(cn.toLowerCase(), type)
						: new TableColumn(cn.toLowerCase(), type, rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls));
			}
		}
		// One row arrives per column of each foreign key. Rows with the same FK_NAME are merged,
		// so a two-column key yields (a, b) REFERENCES t (x, y) in row order.
		try (ResultSet rs = md.getImportedKeys(null, schema, tn)) {
			while (rs.next()) {
				String fn = rs.getString("FK_NAME").toLowerCase();
				ForeignKey fk = t.getForeignKeys().get(fn);
				if (fk == null) {
					fk = new ForeignKey(fn, rs.getString("PKTABLE_NAME").toLowerCase());
					t.getForeignKeys().put(fn, fk);
				}
				fk.addForeignKeyColumn(new ForeignKeyColumn(rs.getString("FKCOLUMN_NAME").toLowerCase(), rs.getString("PKCOLUMN_NAME").toLowerCase()));
			}
		}
		Map<String, String> unique = new LinkedHashMap<String, String>();
		Map<String, String> columns = new LinkedHashMap<String, String>();
		// unique=false returns non-unique indices too, and approximate=false asks for exact data.
		try (ResultSet rs = md.getIndexInfo(null, schema, tn, false, false)) {
			while (rs.next()) {
				String ix = rs.getString("INDEX_NAME");
				// A null INDEX_NAME marks the table statistics row. Constraint-backed indices are
				// skipped so that re-creating the catalog does not duplicate them.
				if (ix == null || constraintIndices.contains(ix)) {
					continue;
				}
				unique.put(ix, rs.getBoolean("NON_UNIQUE") ? "" : "UNIQUE ");
				String cols = columns.get(ix);
				// Rows for index IX_A on columns A then B build the list "a, b".
				columns.put(ix, (cols == null ? "" : cols + ", ") + rs.getString("COLUMN_NAME").toLowerCase());
			}
		}
		for (String ix : columns.keySet()) {
			// Example: "CREATE UNIQUE INDEX ix_a ON sales_invs (a, b)". Lookups still use the
			// original-case ix, since unique and columns are keyed by it.
			t.getIndices().put(ix.toLowerCase(), "CREATE " + unique.get(ix) + "INDEX " + ix.toLowerCase() + " ON " + t.getName() + " (" + columns.get(ix) + ")");
		}
		return t;
	}

	/**
	 * The names of the indices the database made itself to back primary, unique and foreign keys;
	 * they go with their constraints and are not the catalog's indices.
	 */
	private static Set<String> constraintIndices(Connection c, int dbType) throws SQLException {
		Set<String> names = new HashSet<String>();
		if (dbType == Catalog.DERBY) {
			// isconstraint is a boolean column, so it alone forms the filter. The names come back
			// in the same case as INDEX_NAME.
			try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT conglomeratename FROM sys.sysconglomerates WHERE isconstraint")) {
				while (rs.next()) {
					names.add(rs.getString(1));
				}
			}
		}
		return names;
	}
}
