/*
 * Builds a semicolon-separated CSV download of every row of contacts joined to customer_roles,
 * encoded as Windows-1252. executeSql opens the response stream and sets a download filename. It
 * then hands the writer to getCustomers, which writes the header row and one line per result row,
 * and finally flushes and closes the stream. Text columns pass through handleCSVString so they
 * always appear quoted; integer columns are written bare.
 */
package net.ixvavel.pos.transactions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.rl.obj.json.transaction.AbstractJsonSqlTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;

public class GetCustomerExport extends AbstractJsonSqlTransaction {

	private static final long serialVersionUID = 1L;

	private String sessionHash;

	@Override
	public String getSessionHash() {
		return sessionHash;
	}

	@Override
	public void setSessionHash(String sessionHash) {
		this.sessionHash = sessionHash;
	}

	@Override
	public boolean requiresSession() {
		return true;
	}

	@Override
	public void executeSql(Session session, IResponder response, Connection c) throws Exception {

		OutputStream out = response.getResponseStream("application/csv");
		// OutputStreamWriter replaces characters that Windows-1252 cannot represent instead of
		// failing, so such characters in names or notes do not abort the export.
		OutputStreamWriter osw = new OutputStreamWriter(out, "Windows-1252");

		HashMap<String, String> header = new HashMap<String, String>();

		// The quoted part of the pattern is copied literally, so the name is the current
		// yyyyMMddHHmm timestamp followed by "_KundenExport.csv".
		header.put("Content-disposition", "attachment; filename="
				+ new SimpleDateFormat("yyyyMMddHHmm'_KundenExport.csv'").format(new Date()));
		response.setHeader(header);

		getCustomers(c, osw);

		// The writer must be flushed before the stream is closed; otherwise characters still
		// buffered in the encoder would be lost.
		osw.flush();
		out.flush();
		out.close();
	}

	/**
	 * Writes 19 column names, each followed by the separator, so the header ends with a trailing
	 * ";" just like every data row; no line break is written here because each data row starts
	 * with one.
	 */
	private void writeFileHeader(OutputStreamWriter fos, String sep) throws IOException {
		fos.write("MasterCd" + sep + "Kunden Nr" + sep + "Nachname" + sep + "Vorname" + sep + "Anrede" + sep + "Titel"
				+ sep + "Straße" + sep + "PLZ" + sep + "Stadt" + sep + "Land" + sep + "Telefon1" + sep + "Telefon2"
				+ sep + "Mobil" + sep + "E-Mail" + sep + "Geburtstag" + sep + "Kundengruppe" + sep + "Notiz" + sep
				+ "Kommentar" + sep + "archiviert" + sep);
	}

	/**
	 * SimpleDateFormat keeps mutable state, so this per-instance formatter must not be shared
	 * between threads.
	 */
	private SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");


	private void getCustomers(Connection c, OutputStreamWriter fos) throws ParseException, IOException {

		String sep = ";";

		writeFileHeader(fos, sep);

		String sql = "";

		// The SELECT order must match the read sequence below, one column per header name. The ''
		// literal fills the Telefon2 column. coalesce turns a missing unselectable flag into 0 for
		// "archiviert". The left join keeps contacts without a master code; their null master_cd
		// is written as an empty quoted field.
		sql += "" +
				"\tSelect " +
				"\tcm.master_cd  " +
				"\t,c.contact_no  " +
				"   ,contact_nm  " +
				"   ,first_nm  " +
				"\t,salutation  " +
				"\t,title  " +
				"\t,street  " +
				"\t,postal_cd  " +
				"\t,city  " +
				"\t,country_cd  " +
				"\t, phone  " +
				"\t,''  " +
				"\t,mobile  " +
				"\t,email  " +
				"\t,cast( birthday as Date) " +
				"\t,customer_group_no  " +
				"\t,notes  " +
				"\t,comment  " +
				"\t,coalesce(cr.unselectable, 0)   " +
				"\tfrom contacts c  " +
				"\tjoin customer_roles cr  " +
				"\ton c.tenant_no = cr.tenant_no  " +
				"\tand c.contact_no = cr.contact_no  " +
				"\tleft join contact_master cm  " +
				"\ton c.tenant_no = cm.tenant_no  " +
				"\tAND c.contact_no = cm.contact_no  ";

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = c.prepareStatement(sql);

			rs = ps.executeQuery();
			while (rs.next()) {

				// Each read below advances the index, so the order of statements is bound to the
				// SELECT column order.
				int columnIndex = 1;

				// The line break goes before each row, so the file ends without a trailing
				// newline.
				fos.write("\r\n");

				String s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				// getInt yields 0 for SQL NULL, so integer cells are never empty.
				int i = rs.getInt(columnIndex++);
				fos.write("" + i);
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = "";
				// The null check comes first because getTimestamp would return null for an empty
				// birthday; the DATE cast gives midnight, formatted as dd.MM.yyyy.
				if (rs.getObject(columnIndex) != null) {
					s = this.sdfDate.format(new Date(rs.getTimestamp(columnIndex).getTime()));
				}
				// The increment sits outside the if so the index also advances when the birthday
				// is null.
				columnIndex++;
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				i = rs.getInt(columnIndex++);
				fos.write("" + i);
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				i = rs.getInt(columnIndex++);
				fos.write("" + i);
				fos.write(sep);

				// Flushing per row pushes each completed row through to the response stream.
				fos.flush();
			}

		} catch (SQLException e) {
			// SQLException is rethrown unchecked, so it propagates out of executeSql; the finally
			// block still closes the statement and result set.
			throw new RuntimeException(e);
		} finally {
			close(ps);
			close(rs);
		}
	}
	private String handleCSVString(String s) {
		if (s == null)
			return "";
		s.trim();
		// Embedded double quotes are doubled and the whole value is wrapped in quotes, so He said
		// "hi" becomes "He said ""hi""", and semicolons or line breaks stay inside one field.
		s = s.replaceAll("\"", "\"\"");

		s = "\"" + s + "\"";

		return s;
	}
}
