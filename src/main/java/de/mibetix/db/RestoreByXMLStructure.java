/*
 * Loads table rows from a backup jar into tables that already exist. restore walks the jar entries
 * and streams each XML entry through StAX in restoreTable. restoreTable reads the target table's
 * column types once, then turns each row element into a column-to-text map. insert filters that
 * map, converts each value and adds it to a batch on a PreparedStatement cached per column list.
 * The batches run and commit once per table at the end of its entry. Key replacements are shared
 * state and must be added before restore is called.
 */
package de.mibetix.db;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Loads the rows of an XML structure backup (see BackupTable) into the existing tables of a
 * database. Each value is converted to the type of its column in the target table; a key
 * replacement sets a key column to the given value in every row that has it, so a backup of one
 * POS can be restored as another. Columns the target table does not have are left out.
 */
public class RestoreByXMLStructure {

	/**
	 * The keys are lower case, matching the lower-cased column names of each row.
	 */
	private final Map<String, Object> keyReplacements = new HashMap<String, Object>();

	public void addKeyReplacement(String column, Object value) {
		// A later call for the same column replaces the earlier value. The value goes to setObject
		// unconverted.
		this.keyReplacements.put(column.toLowerCase(), value);
	}

	/** Restores every table of the backup jar, each committed on its own; returns the rows. */
	public int restore(Connection c, File jar, PrintWriter log) throws IOException, SQLException, XMLStreamException {
		int rows = 0;
		try (JarFile jf = new JarFile(jar)) {
			for (Enumeration<JarEntry> e = jf.entries(); e.hasMoreElements();) {
				JarEntry entry = e.nextElement();
				// Manifest entries under META-INF/ and any entries that are not .xml are ignored.
				if (entry.getName().endsWith(".xml") && !entry.getName().startsWith("META-INF/")) {
					try (InputStream in = jf.getInputStream(entry)) {
						rows += this.restoreTable(c, in, log);
					}
				}
			}
		}
		return rows;
	}

	private int restoreTable(Connection c, InputStream in, PrintWriter log) throws SQLException, XMLStreamException {
		// UTF-8 matches the encoding BackupTable declares in each entry's header.
		XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(in, "UTF-8");
		String table = null;
		Map<String, Integer> types = null;
		Map<String, PreparedStatement> inserts = new HashMap<String, PreparedStatement>();
		int n = 0;
		try {
			while (r.hasNext()) {
				// Text, comments and end tags are skipped; only start tags drive the parsing.
				if (r.next() != XMLStreamReader.START_ELEMENT) {
					continue;
				}
				// Only the first table element sets the table name and its types.
				if (table == null && r.getLocalName().equals("table")) {
					table = r.getAttributeValue(null, "name");
					types = columnTypes(c, table);
					if (types == null) {
						if (log != null) {
							log.println(table + ": not in the database, skipped");
						}
						// The early return still passes through finally, which closes the reader;
						// no rows are counted for the table.
						return 0;
					}
				}
				else if (r.getLocalName().equals("row")) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					// nextTag moves past whitespace to the next tag, and the loop ends at </row>.
					// getElementText leaves the reader on that column's end tag. Null columns are
					// missing from the backup, so column sets differ from row to row.
					while (r.nextTag() == XMLStreamReader.START_ELEMENT) {
						String column = r.getLocalName().toLowerCase();
						row.put(column, r.getElementText());
					}
					this.insert(c, table, types, row, inserts);
					n++;
				}
			}
			// Batches run only after the whole entry has been read. If one fails, the exception
			// skips the commit.
			for (PreparedStatement ps : inserts.values()) {
				ps.executeBatch();
			}
			// With auto-commit on, the batches are already committed as they run.
			if (!c.getAutoCommit()) {
				c.commit();
			}
		}
		finally {
			// Statements are closed both on success and on failure.
			for (PreparedStatement ps : inserts.values()) {
				ps.close();
			}
			r.close();
		}
		if (log != null) {
			log.println(table + ": " + n + " rows restored");
			log.flush();
		}
		return n;
	}

	private void insert(Connection c, String table, Map<String, Integer> types, Map<String, String> row, Map<String, PreparedStatement> inserts) throws SQLException {
		// retainAll on the key set view removes those entries from the row itself.
		row.keySet().retainAll(types.keySet());
		// A row left with no known column inserts nothing, but restoreTable still counts it.
		if (row.isEmpty()) {
			return;
		}
		// Example: columns a, b, c give the key "a, b, c" and the SQL "INSERT INTO t (a, b, c)
		// VALUES (?, ?, ?)", built as "?, " repeated 2 times plus "?".
		String columns = String.join(", ", row.keySet());
		PreparedStatement ps = inserts.get(columns);
		if (ps == null) {
			ps = c.prepareStatement("INSERT INTO " + table + " (" + columns + ") VALUES (" + "?, ".repeat(row.size() - 1) + "?)");
			inserts.put(columns, ps);
		}
		int i = 1;
		for (Map.Entry<String, String> e : row.entrySet()) {
			// A replacement value bypasses toValue entirely.
			Object value = this.keyReplacements.containsKey(e.getKey()) ? this.keyReplacements.get(e.getKey()) : toValue(e.getValue(), types.get(e.getKey()));
			ps.setObject(i++, value);
		}
		ps.addBatch();
	}

	/** The columns of the target table (lower case) and their java.sql.Types; null without the table. */
	private static Map<String, Integer> columnTypes(Connection c, String table) {
		Map<String, Integer> types = new HashMap<String, Integer>();
		// WHERE 1 = 0 returns no rows but still supplies the column metadata.
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0")) {
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				types.put(md.getColumnName(i).toLowerCase(), md.getColumnType(i));
			}
		}
		catch (SQLException ex) {
			return null;
		}
		return types;
	}

	/**
	 * s is never null, because absent columns never reach here. An empty element gives "", which
	 * the numeric and date parsers reject.
	 */
	private static Object toValue(String s, int type) {
		switch (type) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			// TINYINT and SMALLINT are passed as Integer as well; setObject leaves any narrowing
			// to the driver.
			return Integer.valueOf(s);
		case Types.BIGINT:
			return Long.valueOf(s);
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.valueOf(s);
		case Types.DECIMAL:
		case Types.NUMERIC:
			return new BigDecimal(s);
		case Types.BOOLEAN:
		case Types.BIT:
			return Boolean.valueOf(s);
		case Types.DATE:
			// Date.valueOf expects yyyy-mm-dd, and Timestamp.valueOf expects yyyy-mm-dd
			// hh:mm:ss[.f], the forms JDBC getString produced in the backup.
			return java.sql.Date.valueOf(s);
		case Types.TIME:
			return Time.valueOf(s);
		case Types.TIMESTAMP:
			return Timestamp.valueOf(s);
		default:
			// Binary columns are decoded from the Base64 that BackupTable wrote; any other type is
			// passed as text.
			return BackupTable.isBinary(type) ? Base64.getDecoder().decode(s) : s;
		}
	}
}
