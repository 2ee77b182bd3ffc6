/*
 * Keeps tables in insertion order plus a list of view names. Each create or drop method turns them
 * into a list of SQL statements and hands that list to one shared executor, which runs it on a
 * single Statement. The methods do not call each other. Each foreign key's ALTER TABLE names both
 * its own table and the referenced one, so a caller building a schema runs createTables before
 * createForeignKeys.
 */
package de.mibetix.catalog;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named set of tables (and views) and the DDL that creates or drops them on a database.
 * The dbType of the DDL calls names the dialect; 2 is Derby, the only one used. With ignoreErrors
 * a failing statement is logged and the rest still run; without it the first failure is thrown.
 * Each statement is printed to the log writer, when one is given.
 */
public class Catalog implements Serializable {

	private static final long serialVersionUID = 1L;

	/** dbType of Apache Derby */
	public static final int DERBY = 2;

	private final String name;

	/**
	 * Insertion order decides the order of the CREATE TABLE and DROP TABLE statements. The keys
	 * are catalog names, while the SQL uses Table.getName().
	 */
	private final Map<String, Table> tables = new LinkedHashMap<String, Table>();

	/**
	 * Holds view names only; no view definitions are kept, so views can be dropped here but not
	 * created.
	 */
	private final List<String> views = new ArrayList<String>();

	public Catalog(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Returns the live map, which readers such as XmlCatalog and JdbcCatalog fill directly.
	 */
	public Map<String, Table> getTables() {
		return this.tables;
	}

	public List<String> getViews() {
		return this.views;
	}

	public void createTables(Connection c, int dbType, boolean ignoreErrors, PrintWriter log) throws SQLException {
		List<String> sql = new ArrayList<String>();
		for (Table t : this.tables.values()) {
			sql.add(t.getCreateSQL());
		}
		execute(c, sql, ignoreErrors, log);
	}

	public void createIndices(Connection c, int dbType, boolean ignoreErrors, PrintWriter log) throws SQLException {
		List<String> sql = new ArrayList<String>();
		for (Table t : this.tables.values()) {
			// Index map values are already complete CREATE INDEX statements, so they are queued as
			// they are; their keys feed dropIndices.
			sql.addAll(t.getIndices().values());
		}
		execute(c, sql, ignoreErrors, log);
	}

	public void createForeignKeys(Connection c, int dbType, boolean ignoreErrors, PrintWriter log) throws SQLException {
		List<String> sql = new ArrayList<String>();
		for (Table t : this.tables.values()) {
			for (ForeignKey fk : t.getForeignKeys().values()) {
				// ForeignKey does not hold its owning table, so the table name is passed in to
				// build the ALTER TABLE.
				sql.add(fk.getCreateSQL(t.getName()));
			}
		}
		execute(c, sql, ignoreErrors, log);
	}

	public void dropViews(Connection c, int dbType, boolean ignoreErrors, PrintWriter log) throws SQLException {
		List<String> sql = new ArrayList<String>();
		for (String v : this.views) {
			sql.add("DROP VIEW " + v);
		}
		execute(c, sql, ignoreErrors, log);
	}

	public void dropIndices(Connection c, int dbType, boolean ignoreErrors, PrintWriter log) throws SQLException {
		List<String> sql = new ArrayList<String>();
		for (Table t : this.tables.values()) {
			for (String ix : t.getIndices().keySet()) {
				// The index key is used bare, with no table name.
				sql.add("DROP INDEX " + ix);
			}
		}
		execute(c, sql, ignoreErrors, log);
	}

	public void dropForeignKeys(Connection c, int dbType, boolean ignoreErrors, PrintWriter log) throws SQLException {
		List<String> sql = new ArrayList<String>();
		for (Table t : this.tables.values()) {
			for (String fk : t.getForeignKeys().keySet()) {
				sql.add("ALTER TABLE " + t.getName() + " DROP CONSTRAINT " + fk);
			}
		}
		execute(c, sql, ignoreErrors, log);
	}

	public void dropTables(Connection c, int dbType, boolean ignoreErrors, PrintWriter log) throws SQLException {
		List<String> sql = new ArrayList<String>();
		for (Table t : this.tables.values()) {
			sql.add("DROP TABLE " + t.getName());
		}
		execute(c, sql, ignoreErrors, log);
	}

	/**
	 * A single Statement is reused for the whole list; an empty list opens and closes it without
	 * running anything.
	 */
	private static void execute(Connection c, List<String> statements, boolean ignoreErrors, PrintWriter log) throws SQLException {
		try (Statement st = c.createStatement()) {
			for (String sql : statements) {
				if (log != null) {
					log.println(sql);
				}
				try {
					st.executeUpdate(sql);
				} catch (SQLException e) {
					// Statements that already ran are not undone here; any rollback is left to the
					// caller.
					if (!ignoreErrors) {
						throw e;
					}
					if (log != null) {
						log.println(e.getMessage());
					}
				}
			}
		} finally {
			// The flush sits in finally, so the logged statements are written out even when a
			// statement throws.
			if (log != null) {
				log.flush();
			}
		}
	}
}
