/*
 * Builds a semicolon-separated Windows-1252 CSV download with one row per recorded treatment field
 * value. Customers whose role is flagged unselectable are excluded, and rows are ordered by
 * treatment id. executeSql sets the timestamped filename, and getCustomers writes the header and
 * the rows. executeSql then flushes the writer before closing the underlying stream. Quoting of
 * text cells is done by handleCSVString; unlike the integer columns, the two employee-number
 * columns are left empty when NULL.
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

public class GetCustomerTreatmentExport extends AbstractJsonSqlTransaction {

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
		// Characters that Windows-1252 cannot encode are replaced by the writer rather than
		// causing an exception.
		OutputStreamWriter osw = new OutputStreamWriter(out, "Windows-1252");

		HashMap<String, String> header = new HashMap<String, String>();

		// The literal suffix in quotes yields a name like the current yyyyMMddHHmm followed by
		// "_KundenBehandlungen.csv".
		header.put("Content-disposition", "attachment; filename="
				+ new SimpleDateFormat("yyyyMMddHHmm'_KundenBehandlungen.csv'").format(new Date()));
		response.setHeader(header);

		getCustomers(c, osw);

		// The writer is flushed before the stream is closed so no encoded characters stay
		// buffered.
		osw.flush();
		out.flush();
		out.close();
	}

	private void writeFileHeader(OutputStreamWriter fos, String sep) throws IOException {
		// Eleven column names, each followed by a separator, matching the eleven SELECT columns in
		// the same order.
		fos.write("MasterCd" + sep + "Kunden Nr" + sep + "BehandlungsNo" + sep + "Datum" + sep + "beratende Mitarbeiter-Nr"
				+ sep + "beratender Mitarbeiter" + sep + "ausführende Mitarbeiter-Nr" + sep + "ausführender Mitarbeiter" + sep
				+ "Kommentar" + sep + "Behandlungsart" + sep + "Behandlungswert" + sep );
	}

	private SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");


	private void getCustomers(Connection c, OutputStreamWriter fos) throws ParseException, IOException {

		String sep = ";";

		writeFileHeader(fos, sep);

		// The inner joins to the group and field value tables produce one row per field value of
		// each treatment group. The treatment type is the group name and field name joined by "-";
		// in standard SQL, a missing group or field from the left joins makes that concatenation
		// NULL, which is written as an empty quoted cell. The WHERE clause drops customers whose
		// unselectable flag is set. Ordering by treatment_id keeps all fields of one treatment
		// together.
		String sql =
				" Select cm.master_cd  " +
				",ct.contact_no " +
				",ct.treatment_id " +
				", CAST (ct.treatment_ts as DATE) " +
				", ctg.employee_no " +
				", ctg.employee_nm " +
				", ctg.operating_employee_no " +
				", ctg.operating_employee_nm " +
				", " +
				" coalesce(ctg.comment, '') " +
				", " +
				" tg.treatment_group_nm || '-' ||tgf.treatment_group_field_nm " +
				", " +
				"coalesce(ctgf.treatment_group_field_value,'')    \r\n" +
				" from customer_treatments ct\r\n" +
				" join customer_treatment_groups_v2 ctg\r\n" +
				" on ct.treatment_id = ctg.treatment_id\r\n" +
				" left join treatment_groups tg\r\n" +
				" on tg.treatment_group_id = ctg.treatment_group_id\r\n" +
				" join customer_treatment_group_fields_v2 ctgf\r\n" +
				" on ctgf.treatment_id = ctg.treatment_id\r\n" +
				" AND ctgf.customer_treatment_group_id = ctg.customer_treatment_group_id\r\n" +
				" left join treatment_group_fields tgf\r\n" +
				" on tgf.treatment_group_id = ctgf.treatment_group_id\r\n" +
				" AND tgf.treatment_group_field_id = ctgf.treatment_group_field_id\r\n" +
				" join customer_roles cr\r\n" +
				" on ct.tenant_no = cr.tenant_no\r\n" +
				" AND ct.contact_no = cr.contact_no\r\n" +
				" left join contact_master cm\r\n" +
				" on ct.tenant_no = cm.tenant_no\r\n" +
				" AND ct.contact_no = cm.contact_no\r\n" +
				" where \r\n" +
				" coalesce(cr.unselectable, 0) = 0\r\n" +
				" order by ct.treatment_id";

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = c.prepareStatement(sql);

			rs = ps.executeQuery();
			while (rs.next()) {

				// The index restarts at 1 for every row, and each read advances it, so the reads
				// must follow the SELECT order.
				int columnIndex = 1;

				// Each row is preceded by CRLF, which also ends the header line.
				fos.write("\r\n");

				String s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				// contact_no and treatment_id use getInt, which gives 0 for NULL.
				int i = rs.getInt(columnIndex++);
				fos.write("" + i);
				fos.write(sep);

				i = rs.getInt(columnIndex++);
				fos.write("" + i);
				fos.write(sep);


				s = "";
				// The DATE cast yields a midnight timestamp, formatted as dd.MM.yyyy; a NULL date
				// leaves the quoted cell empty.
				if (rs.getObject(columnIndex) != null) {
					s = this.sdfDate.format(new Date(rs.getTimestamp(columnIndex).getTime()));
				}
				// Advancing outside the if keeps the column positions aligned when the date is
				// NULL.
				columnIndex++;
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				// Checking getObject first leaves the cell empty for a NULL employee number
				// instead of printing the 0 that getInt would return.
				if (rs.getObject(columnIndex) != null) {
					i = rs.getInt(columnIndex);
					fos.write("" + i);
				}
				// The index and the separator are written even for NULL, so the row keeps its
				// column count.
				columnIndex++;
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				// The operating employee number uses the same rule: empty cell for NULL, the
				// number otherwise.
				if (rs.getObject(columnIndex) != null) {
					i = rs.getInt(columnIndex);
					fos.write("" + i);
				}
				columnIndex++;
				fos.write(sep);

				// The comment was coalesced to '' in SQL, so it is never NULL here.
				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);

				// The field value was coalesced to '' in SQL as well.
				s = rs.getString(columnIndex++);
				fos.write(handleCSVString(s == null ? "" : s));
				fos.write(sep);


				// Flushes each finished row to the response.
				fos.flush();
			}

		} catch (SQLException e) {
			// Wrapped as unchecked and propagated; the finally block still releases the statement
			// and result set.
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
		// Doubles embedded quotes and wraps the value in quotes, for example a"b becomes "a""b".
		s = s.replaceAll("\"", "\"\"");

		s = "\"" + s + "\"";

		return s;
	}

}
