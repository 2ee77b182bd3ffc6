/*
 * Sends a JSON download of the stored compact JWS signatures of sales invoices for one register,
 * optionally limited by from and to. executeSql first resolves the tenant, the register code and a
 * register id for the filename from the business unit and its most recent invoice. createExport
 * then writes a "Belege-Gruppe" array: getSalesInvs loads the signatures into elements, and
 * generateJsonforBelegElement serialises each element. companyNo, departmentNo and businessunitNo
 * must be set through their setters before executeSql runs. executeSql overwrites tenantNo, and
 * overwrites posCd when a business unit row is found.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.reportsnew.SqlUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.rl.obj.json.transaction.AbstractJsonSqlTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.mibetix.pos.beans.CertificateJWSKompacts;

public class GetDepExport extends AbstractJsonSqlTransaction {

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
	public void executeSql(Session session, IResponder response, Connection connection) throws Exception {

		// Stays empty in the filename when the lookup finds no row.
		String pId = "";



		try {

			// Replaces any value given to setTenantNo with the "tenant-no" property, defaulting to
			// 1.
			tenantNo = response.getIntProperty("tenant-no", 1);


			// The inner join to max_si limits si to each register's invoice with the highest
			// sales_inv_id. As a result, business units without any invoice return no row despite
			// the left join. With a date range, a row is found only when that latest invoice lies
			// inside it.
			String sql = "select bu.tenant_no,bu.pos_cd_hint,si.machine_rd\r\n" +
					"from businessunits bu\r\n" +
					"left join sales_invs si\r\n" +
					"on bu.tenant_no = si.tenant_no and bu.pos_cd_hint = si.pos_cd\r\n" +
					" join (\r\n" +
					"\tselect tenant_no,pos_cd, max(sales_inv_id) maxSalesInvId from sales_invs\r\n" +
					"\tGROUP by tenant_no,pos_cd\r\n" +
					") max_si  \r\n" +
					"on max_si.tenant_no = si.tenant_no and max_si.pos_cd = si.pos_cd and max_si.maxSalesInvId = si.sales_inv_id\r\n";
			// The IDs are bound through setInt, so a null companyNo, departmentNo or
			// businessunitNo fails on unboxing.
			sql +=
					"where bu.tenant_no = ? AND bu.company_no = ? AND bu.department_no = ? AND bu.businessunit_no = ? \r\n";

			String pcd = "";

			if (from != null) {
				sql += " and si.sales_inv_ts >= ? ";
			}

			if (to != null) {
				// Adding one day makes the upper bound cover the whole "to" day: a to of midnight
				// on day D admits invoices up to midnight of D+1.
				sql += " and si.sales_inv_ts <= {fn TIMESTAMPADD(SQL_TSI_DAY, 1, ?)} ";
			}



			PreparedStatement ps = connection.prepareStatement(sql);

			// Parameters are bound in the same order in which the optional clauses were appended,
			// so the from value always precedes the to value.
			int qp = 1;
			ps.setInt(qp++, tenantNo);
			ps.setInt(qp++, companyNo);
			ps.setInt(qp++, departmentNo);
			ps.setInt(qp++, businessunitNo);

			if (from != null) {
				ps.setTimestamp(qp++, new java.sql.Timestamp(from.getTime()));
			}

			if (to != null) {
				ps.setTimestamp(qp++, new java.sql.Timestamp(to.getTime()));
			}

			ResultSet rs = ps.executeQuery();

			// Only the first row is read; its tenant and pos_cd_hint replace the fields used by
			// the export.
			if (rs.next()) {
				System.err.println(pcd);
				tenantNo = rs.getInt(1);
				posCd = rs.getString(2);
				pId = rs.getString(3);

				String[] arr = null;
				if (pId != null) {
					// the third underscore-separated part of machine_rd is the register id
					arr = pId.split("_");
					// The register id is the third underscore-separated part, for example
					// "A_B_C_D" gives "C"; a machine_rd with fewer than three parts throws
					// ArrayIndexOutOfBoundsException.
					pId = arr[2];
				} else {
					// Without a machine_rd, the register code itself names the file.
					pId = posCd;
				}
			}
			SqlUtils.close(rs);
			SqlUtils.close(ps);
		} catch (Exception e) {
			throw e;
		}

		System.err.println("##### " + from);
		System.err.println("##### " + to);

		HashMap<String, String> header = new HashMap<String, String>();

		// The filename is the current yyyyMMddHHmm, then "_DEP_", the register id and ".json".
		header.put("Content-disposition", "attachment; filename="
				+ new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + "_DEP_" + pId + ".json");
		response.setHeader(header);
		OutputStream out = response.getResponseStream("application/json");

		// Uses the tenant and register code resolved above, not necessarily the values passed to
		// the setters.
		createExport(connection, tenantNo, posCd, out, from, to);

		out.flush();
	}

	/**
	 * Any exception from getSalesInvs propagates, because that call happens before the try. Write
	 * errors after that are only printed, so the client can receive a truncated document. getBytes
	 * uses the platform default charset.
	 */
	public void createExport(Connection connection, Integer tenantNo, String posCd, OutputStream out, Date from, Date to) {


		LinkedHashMap<String, CertificateJWSKompacts> certListe = getSalesInvs(connection, tenantNo, posCd, from, to);


		try {

			out.write("{ \"Belege-Gruppe\": [\r\n".getBytes());

			// An empty separator before the first element and ",\r\n" before each later one keeps
			// the array valid JSON.
			String sep = "";

			for (String key : certListe.keySet()) {



				out.write(sep.getBytes());

				generateJsonforBelegElement(certListe.get(key), out);
				sep = ",\r\n";
			}

			out.write("]\r\n}\r\n".getBytes());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * get all jws Objects from database
	 * 
	 * @param connection
	 * @param tenantNo
	 * @param posCd
	 * @param from
	 * @param to
	 * @return
	 */
	private static LinkedHashMap<String, CertificateJWSKompacts> getSalesInvs(Connection connection, Integer tenantNo, String posCd, Date from, Date to) {

		// Map to Keep Cert + JWS List of Json Objects
		LinkedHashMap<String, CertificateJWSKompacts> certListe = new LinkedHashMap<String, CertificateJWSKompacts>();

		// initialize db stuff
		PreparedStatement ps = null;
		ResultSet r = null;

		try {
			// get transaction celement infos from database
			String sql = " select  si.sales_inv_id,si.jws_signature ";
			// Only tenant and register filter the invoices here; the date bounds are appended
			// below with the same inclusive whole-day rule as executeSql.
			sql += " FROM  sales_invs si ";
			sql += " WHERE si.tenant_no=? ";
			sql += "   AND si.pos_cd=? ";

			if (from != null) {
				sql += " and si.sales_inv_ts >= ? ";
			}

			if (to != null) {
				sql += " and si.sales_inv_ts <= {fn TIMESTAMPADD(SQL_TSI_DAY, 1, ?)} ";
			}

			// Ascending sales_inv_id order determines the order in which signatures are added.
			sql += " order BY si.sales_inv_id ASC ";

			System.err.println("##### " + sql);
			ps = connection.prepareStatement(sql);

			int qp = 1;

			ps.setInt(qp++, tenantNo);
			ps.setString(qp++, posCd);

			if (from != null) {
				ps.setTimestamp(qp++, new java.sql.Timestamp(from.getTime()));
			}

			if (to != null) {
				ps.setTimestamp(qp++, new java.sql.Timestamp(to.getTime()));
			}


			System.err.println("GET DEP EXPORT##### " + from);

			r = ps.executeQuery();


			// The element is created once, on the first row, under key "0"; cnt therefore never
			// passes 1, and all signatures go into that single element. An empty result leaves the
			// map empty, and the export then contains an empty array.
			CertificateJWSKompacts bElem = null; // current BelegElement
			int cnt = 0;
			String jws_kompakt = null;
			while (r.next()) {
				if (bElem == null) {
					// if null create new BelegElement
					bElem = new CertificateJWSKompacts();
					certListe.put(cnt++ + "", bElem);
				}

				jws_kompakt = r.getString(2);

				// Invoices with a NULL or blank signature are skipped.
				if (jws_kompakt != null && !jws_kompakt.trim().isEmpty()) {
					bElem.addJwsCompact(new Integer(r.getInt(1)), jws_kompakt);
				}

			}



		} catch (Exception ex) {
			// Any failure, including an SQLException, is rethrown unchecked after the finally
			// block has closed the result set and statement.
			throw new RuntimeException(ex);
		} finally {
			// release db stuff
			SqlUtils.close(r);
			SqlUtils.close(ps);
		}

		return certListe;
	}

	public void closeConnection(Connection connection) {
		// A failing close is ignored.
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
			}
		}
	}

	private static void generateJsonforBelegElement(CertificateJWSKompacts belegElement, OutputStream out) throws IOException {

		// Each element carries an empty certificate string and an empty certificate-authority
		// list; only the signatures come from the database.
		out.write("{\"Signaturzertifkat\": \"\",\r\n".getBytes());
		out.write("\"Zertifizierungsstellen\": [],\r\n".getBytes());

		// Start belege-Kompakt array
		out.write("\"Belege-kompakt\": [\r\n".getBytes());

		String sep = "";
		// A null signature map yields an empty "Belege-kompakt" array.
		if (belegElement.getJwsCompactList() != null) {
			// Output all the complete JWS
			for (Integer key : belegElement.getJwsCompactList().keySet()) {
				out.write(sep.getBytes());
				// Each compact JWS is written in quotes without escaping, separated by commas.
				out.write(("\"" + belegElement.getJwsCompactList().get(key) + "\"\r\n").getBytes());
				sep = ",";
				out.flush();
			}
		}

		out.write("]\r\n".getBytes());
		// closing belege-kompakt array



		// Close Json Object for BelegElement
		out.write("}\r\n".getBytes());
	}
	/**
	 * Overwritten by executeSql before the export runs.
	 */
	private Integer tenantNo;
	private Integer departmentNo;
	private Integer companyNo;
	private Integer businessunitNo;



	/**
	 * Replaced by pos_cd_hint when the business unit lookup finds a row.
	 */
	private String posCd;
	/**
	 * A null from or to leaves that side of the date range open.
	 */
	private java.util.Date to;
	private java.util.Date from;
	public Integer getTenantNo() {
		return tenantNo;
	}
	public void setTenantNo(Integer tenantNo) {
		this.tenantNo = tenantNo;
	}
	public Integer getDepartmentNo() {
		return departmentNo;
	}
	public void setDepartmentNo(Integer departmentNo) {
		this.departmentNo = departmentNo;
	}
	public Integer getCompanyNo() {
		return companyNo;
	}
	public void setCompanyNo(Integer companyNo) {
		this.companyNo = companyNo;
	}
	public Integer getBusinessunitNo() {
		return businessunitNo;
	}
	public void setBusinessunitNo(Integer businessunitNo) {
		this.businessunitNo = businessunitNo;
	}
	public String getPosCd() {
		return posCd;
	}
	public void setPosCd(String posCd) {
		this.posCd = posCd;
	}
	public java.util.Date getFrom() {
		return from;
	}
	public void setFrom(java.util.Date from) {
		this.from = from;
	}
	public java.util.Date getTo() {
		return to;
	}
	public void setTo(java.util.Date to) {
		this.to = to;
	}

}
