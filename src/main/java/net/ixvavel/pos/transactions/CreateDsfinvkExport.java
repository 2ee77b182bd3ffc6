/*
 * Sends a zip export for one POS over a date range as a file download. The tenant always comes
 * from the responder properties. The POS code comes from the session property "pos-cd" unless
 * "is-planet" is true, in which case the requested posCd is kept. The file name is built from the
 * requested dates before the end date is moved. GetDSKFINVExport then writes the zip, and the
 * header and the buffered bytes go to the response stream.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.dsfinvk.GetDSKFINVExport;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.ZipOutputStream;

import net.taldatec.util.DateUtils;
import net.rl.obj.json.transaction.AbstractJsonSqlTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;

public class CreateDsfinvkExport extends AbstractJsonSqlTransaction {

	private static final long serialVersionUID = 1L;

	private Date from;

	private Date to;

	private String posCd;

	private String sessionHash;
	private Integer tenantNo;

	/**
	 * Formats dates as yyyyMMdd for the file name. For tenant 5 and POS "K1" the name is
	 * "DSFINKV_5_K1_<from>-<to>.zip".
	 */
	private SimpleDateFormat sdfFileNm = new SimpleDateFormat("yyyyMMdd");

	public Date getFrom() {
		return this.from;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public Date getTo() {
		return this.to;
	}

	public void setTo(Date to) {
		this.to = to;
	}

	public String getPosCd() {
		return this.posCd;
	}

	public void setPosCd(String posCd) {
		this.posCd = posCd;
	}

	public boolean requiresSession() {
		return true;
	}

	public String getSessionHash() {
		return this.sessionHash;
	}

	public void setSessionHash(String sessionHash) {
		this.sessionHash = sessionHash;
	}

	protected void close(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException e) {
			}
		}

	}

	protected void close(ResultSet r) {
		if (r != null) {
			try {
				r.close();
			} catch (SQLException e)  {
			}
		}

	}

	public void executeSql(Session session, IResponder response, Connection c) throws Exception {
		// Falls back to tenant 0 when the property is missing.
		this.tenantNo = response.getIntProperty("tenant-no", 0);
		// The default is false, so without the property any posCd sent in the request is replaced
		// by the session's POS code.
		if (!response.getProperty("is-planet", Boolean.valueOf(false))) {
			this.posCd = response.getProperty("pos-cd");
		}

		GetDSKFINVExport dsfinvkExport = new GetDSKFINVExport();

		// Built before the next line changes to, so the name shows the last day as requested.
		String fileNm = "DSFINKV_" + this.tenantNo + "_" + this.posCd + "_" + this.sdfFileNm.format(this.from) + "-" + this.sdfFileNm.format(this.to);
		// Moves to forward one day and strips the time, giving midnight at the start of the day
		// after the requested end date.
		this.to = DateUtils.stripTime(DateUtils.addDays(this.to, 1));
		HashMap<String, String> header = new HashMap();
		header.put("Content-disposition", "attachment; filename=" + fileNm + ".zip");
		// The zip is built in memory; an export error reaches the servlet before anything is
		// set or written, so the client gets -err instead of a truncated zip.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);

		try {
			System.out.println("Create File: " + fileNm);
			dsfinvkExport.createZip(zos, c, this.tenantNo, this.posCd, this.from, this.to);
		} finally {
			// Closing finishes the zip archive inside the buffer. If createZip throws, the
			// exception still propagates after the close.
			zos.close();
		}
		// The headers are set before the response stream is fetched with the zip content type.
		response.setHeader(header);
		bos.writeTo(response.getResponseStream("application/zip"));
	}
}
