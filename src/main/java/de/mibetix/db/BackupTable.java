package de.mibetix.db;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Base64;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import de.mibetix.catalog.PrimaryKeyColumn;
import de.mibetix.catalog.Table;
import de.mibetix.catalog.TableColumn;
import de.taldatec.utils.XMLPrintWriter2;

/**
 * One table of an XML structure backup: the jar entry &lt;table&gt;.xml, which holds
 * <pre>
 * &lt;table name="t"&gt;
 *   &lt;column name="c" type="java.sql.Types code" length=".." precision=".." nullable=".." primary-key=".."/&gt;...
 *   &lt;row&gt;&lt;c&gt;value&lt;/c&gt;...&lt;/row&gt;...
 * &lt;/table&gt;
 * </pre>
 * A row leaves out its null columns; binary values are Base64, all others their JDBC string form.
 */
public class BackupTable {

	private final String tableName;
	private final XMLPrintWriter2 xw;
	private final JarOutputStream target;
	private final PrintWriter log;

	public BackupTable(String tableName, XMLPrintWriter2 xw, JarOutputStream target, PrintWriter log) throws IOException {
		this.tableName = tableName;
		this.xw = xw;
		this.target = target;
		this.log = log;
		target.putNextEntry(new JarEntry(tableName + ".xml"));
		xw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xw.print("<table");
		xw.printAttribute("name", tableName);
		xw.println(">");
	}

	public void writeColumn(TableColumn tc) {
		this.xw.print("<column");
		this.xw.printAttribute("name", tc.getName());
		this.xw.printAttribute("type", tc.getSqlType().getType());
		this.xw.printAttribute("length", tc.getSqlType().getLength());
		this.xw.printAttribute("precision", tc.getSqlType().getPrecision());
		this.xw.printAttribute("nullable", tc.isNullable());
		this.xw.printAttribute("primary-key", tc instanceof PrimaryKeyColumn);
		this.xw.println("/>");
	}

	/** Writes every row of the table t; a row is written only once all its values are read. */
	public void writeRows(Connection c, Table t) throws SQLException {
		StringBuilder sql = new StringBuilder();
		for (String cn : t.getTableColumns().keySet()) {
			sql.append(sql.length() == 0 ? "SELECT " : ", ").append(cn);
		}
		int n = 0;
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql.append(" FROM ").append(t.getName()).toString())) {
			ResultSetMetaData md = rs.getMetaData();
			String[] names = t.getTableColumns().keySet().toArray(new String[0]);
			while (rs.next()) {
				StringBuilder row = new StringBuilder("<row>");
				for (int i = 1; i <= names.length; i++) {
					String value = isBinary(md.getColumnType(i)) ? base64(rs.getBytes(i)) : rs.getString(i);
					if (value != null) {
						row.append('<').append(names[i - 1]).append('>').append(XMLPrintWriter2.escape(value)).append("</").append(names[i - 1]).append('>');
					}
				}
				this.xw.println(row.append("</row>"));
				n++;
			}
		}
		if (this.log != null) {
			this.log.println(this.tableName + ": " + n + " rows");
		}
	}

	/** Ends the table and its jar entry. */
	public void closeEntry() throws IOException {
		this.xw.println("</table>");
		this.xw.flush();
		this.target.closeEntry();
	}

	static boolean isBinary(int type) {
		return type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY;
	}

	private static String base64(byte[] b) {
		return b == null ? null : Base64.getEncoder().encodeToString(b);
	}
}
