package de.mibetix.dsfinvk;

import de.mibetix.dsfinvk.beans.TseTransaktionen;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class GetDSKFINVExport {

	/**
	 * The pattern letter Z writes the offset without a colon, e.g. "+0100". SimpleDateFormat keeps
	 * mutable state, so this instance must not be used by several threads at once.
	 */
	SimpleDateFormat sdfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
	HashMap<String, Integer> tseCodeToIdMap = new HashMap<String, Integer>();

	/**
	 * Rows come from the half-open window [fromTs, toTs), so adjacent windows never return the
	 * same transaction twice. Every transaction time must have a closure at or before it in
	 * closures.
	 */
	private Vector<TseTransaktionen> getTseTransaktionen(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, TreeMap<Date, StammCoreAbschluss> closures) {
		Vector<TseTransaktionen> salesInvs = new Vector<TseTransaktionen>();
		String sql = 
				"SELECT "
				+ "  	si.pos_cd		"
				+ "	 ,si.sales_inv_id Id\r\n"   
				+ "	 ,sit.sales_inv_transaction_ts tseTs\r\n"  
				+ " 	,sit.tse_code "
				+ " 	,sit.tse_pos_id "
				+ " 	,sit.tse_transaction "
				+ " 	,sit.tse_start "
				+ " 	,sit.tse_stop "
				+ " 	,sit.tse_log_type "
				+ " 	,sit.tse_signature "
				+ "FROM   sales_invs si\r\n"   
				+ " JOIN    sales_inv_transactions sit \r\n"   
				+ " 	ON	si.tenant_no = 	sit.tenant_no \r\n"   
				+ " 	AND	si.pos_cd = 	sit.pos_cd \r\n"  
				+ " 	AND	si.sales_inv_id = 	sit.sales_inv_id \r\n"
				+ "WHERE  si.tenant_no = ? "
				+ " AND  si.pos_cd = ? "
				+ " AND    sit.sales_inv_transaction_ts >=  ? AND sit.sales_inv_transaction_ts < ? ";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = c.prepareStatement(sql);
			int qp = 1;
			ps.setInt(qp++, tenantNo);
			ps.setString(qp++, posCd);
			ps.setTimestamp(qp++, new Timestamp(fromTs.getTime()));
			ps.setTimestamp(qp++, new Timestamp(toTs.getTime()));
			rs = ps.executeQuery();
			while (rs.next()) {
				int columnIndex = 1;
				TseTransaktionen salesInv = new TseTransaktionen();
				salesInv.setzKasseId(rs.getString(columnIndex++));
				// The "Inv" prefix keeps sales ids apart from purchase ids ("Purch") in one list,
				// e.g. id 42 becomes "Inv42".
				salesInv.setBonId("Inv"+rs.getInt(columnIndex++));
				Date ts = rs.getTimestamp(columnIndex++);
				int tseCode = rs.getInt(columnIndex++) ;
				// A code of 0 means no error, so only nonzero codes are stored, with a trailing
				// space.
				if (tseCode!=0) {
					salesInv.setTseTaFehler(tseCode+" ");
				}
				String tsePosId = rs.getString(columnIndex++);
				// The remaining TSE columns are read only when a TSE position is present, so
				// columnIndex is not advanced past here otherwise.
				if (tsePosId != null) {
					// Yields null when the position id is not in tseCodeToIdMap.
					salesInv.setTseId(tseCodeToIdMap.get(tsePosId));
					// tse_transaction is read as text and must hold a decimal integer.
					salesInv.setTseTanr(Integer.valueOf(rs.getString(columnIndex++)));
					salesInv.setTseTaStart(sdfISO8601.format(rs.getTimestamp(columnIndex++)));
					salesInv.setTseTaEnde(sdfISO8601.format(rs.getTimestamp(columnIndex++)));
					salesInv.setTseTaVorgansart(rs.getString(columnIndex++));
					salesInv.setTseTaSig(rs.getString(columnIndex++));
				}
				salesInvs.add(salesInv);
				// closure that was current at the time of the transaction
				Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
				salesInv.setzNr(entry.getValue().getNo());
				salesInv.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));				
			}
		}
		catch (SQLException e) {
			// On an SQL error the rows collected so far are still returned.
			e.printStackTrace();
		}
		finally {
			close(ps);
			close(rs);
		}
		return salesInvs;
	}
	
	/**
	 * Appends to the given vector and returns that same instance, so sales and purchases end up in
	 * one list.
	 */
	private Vector<TseTransaktionen> getTseTransaktionenPurchase(Connection c, Integer tenantNo, String posCd,
			Date fromTs, Date toTs, Vector<TseTransaktionen> transactions, TreeMap<Date, StammCoreAbschluss> closures) {
		String sql = 
				"SELECT "
				+ "  	si.pos_cd		"
				+ "	 ,si.purchase_inv_id Id\r\n"   
				+ "	 ,sit.purchase_inv_transaction_ts tseTs\r\n"  
				+ " 	,sit.tse_code "
				+ " 	,sit.tse_pos_id "
				+ " 	,sit.tse_transaction "
				+ " 	,sit.tse_start "
				+ " 	,sit.tse_stop "
				+ " 	,sit.tse_log_type "
				+ " 	,sit.tse_signature "
				+ "FROM   purchase_invs si\r\n"   
				+ " JOIN    purchase_inv_transactions sit \r\n"   
				+ " 	ON	si.tenant_no = 	sit.tenant_no \r\n"   
				+ " 	AND	si.pos_cd = 	sit.pos_cd \r\n"  
				+ " 	AND	si.purchase_inv_id = 	sit.purchase_inv_id \r\n"
				+ "WHERE  si.tenant_no = ? "
				+ " AND  si.pos_cd = ? "
				+ " AND    sit.purchase_inv_transaction_ts >=  ? AND sit.purchase_inv_transaction_ts < ? ";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = c.prepareStatement(sql);
			int qp = 1;
			ps.setInt(qp++, tenantNo);
			ps.setString(qp++, posCd);
			ps.setTimestamp(qp++, new Timestamp(fromTs.getTime()));
			ps.setTimestamp(qp++, new Timestamp(toTs.getTime()));
			rs = ps.executeQuery();
			while (rs.next()) {
				int columnIndex = 1;
				TseTransaktionen tseTransaction = new TseTransaktionen();
				tseTransaction.setzKasseId(rs.getString(columnIndex++));
				tseTransaction.setBonId("Purch"+rs.getInt(columnIndex++));
				Date ts = rs.getTimestamp(columnIndex++);
				int tseCode = rs.getInt(columnIndex++) ;
				if (tseCode!=0) {
					tseTransaction.setTseTaFehler(tseCode+" ");
				}
				String tsePosId = rs.getString(columnIndex++);
				if (tsePosId != null) {
					tseTransaction.setTseId(tseCodeToIdMap.get(tsePosId));
					tseTransaction.setTseTanr(Integer.valueOf(rs.getString(columnIndex++)));
					tseTransaction.setTseTaStart(sdfISO8601.format(rs.getTimestamp(columnIndex++)));
					tseTransaction.setTseTaEnde(sdfISO8601.format(rs.getTimestamp(columnIndex++)));
					tseTransaction.setTseTaVorgansart(rs.getString(columnIndex++));
					tseTransaction.setTseTaSig(rs.getString(columnIndex++));
				}
				transactions.add(tseTransaction);
				// closure that was current at the time of the transaction
				Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
				tseTransaction.setzNr(entry.getValue().getNo());
				tseTransaction.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));				
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			close(ps);
			close(rs);
		}
		return transactions;
	}

	/**
	 * Returns the symbol from the first matching row, or null when nothing matches or the query
	 * fails.
	 */
	private String getCurrencyCd(Connection connection, Integer tenantNo, String posCd) {

		String sql = "SELECT c.currency_symbol ";
				sql += "	FROM	businessunits bu ";
				sql += "	join	departments d ";
				sql += "		on	bu.tenant_no = d.tenant_no ";
				sql += "		AND	bu.company_no = d.company_no ";
				sql += "		AND bu.department_no = d.department_no ";
				sql += "	JOIN	currencies c ";
				sql += "		on	d.tenant_no = c.tenant_no ";
				sql += "		AND	d.currency_cd = c.currency_cd ";
				sql += "	WHERE	bu.tenant_no = ?  ";
				sql += "	AND		bu.pos_cd_hint = ? ";
				PreparedStatement ps = null;
				ResultSet rs = null;
				try {
					ps = connection.prepareStatement(sql);
					int qp = 1;
					ps.setInt(qp++, tenantNo);
					ps.setString(qp++, posCd);
					rs = ps.executeQuery();
					if (rs.next()) {
						return rs.getString(1);
					}
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
				finally {
					close(ps);
					close(rs);
				}
				return null;

	}

	/**
	 * Groups taxes by valid_from. Within one date, a later row with the same tax_cd replaces an
	 * earlier one.
	 */
	private TreeMap<Date, HashMap<String, StammCoreTax>> getTaxes(Connection c, Integer tenantNo, String posCd) {
		TreeMap<Date, HashMap<String, StammCoreTax>> taxdays = new TreeMap<>();
		String sql = " SELECT	";
		sql += "			t.tax_cd ";
		sql += " 			,valid_from ";
		sql += " 			,tax_nm ";
		sql += "			,tax_rate_percent ";
		sql += "			,valid_to ";
		sql += "		FROM	taxes t ";
		sql += "		JOIN	businessunits bu ";
		sql += "			on	t.tenant_no = bu.tenant_no ";
		sql += "			AND	t.company_no = bu.company_no ";
		sql += "		Where bu.tenant_no = ? AND bu.pos_cd_hint = ?  ";

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = c.prepareStatement(sql);
			int qp = 1;
			ps.setInt(qp++, tenantNo);
			ps.setString(qp++, posCd);
			rs = ps.executeQuery();
			while (rs.next()) {
				int columnIndex = 1;
				StammCoreTax stammCoreTax = new StammCoreTax();
				stammCoreTax.setTaxCd(rs.getString(columnIndex++));
				Date ts = rs.getTimestamp(columnIndex++);
				stammCoreTax.setTaxNm(rs.getString(columnIndex++));
				stammCoreTax.setTaxRatePercent(rs.getDouble(columnIndex++));
				// validTo stays unset for a NULL valid_to.
				if (rs.getObject(columnIndex) != null) {
					stammCoreTax.setValidTo(rs.getTimestamp(columnIndex));
				}
				// Advanced outside the check so the index stays correct whether or not valid_to is
				// NULL.
				columnIndex++;
				// map the tax rate to a VAT id
				if (Math.abs(stammCoreTax.getTaxRatePercent() - 0) < 0.0001 ) {
					stammCoreTax.setUstId(6);
				} else if (Math.abs(stammCoreTax.getTaxRatePercent() - 19) < 0.0001 ) {
					stammCoreTax.setUstId(1);
				} else if (Math.abs(stammCoreTax.getTaxRatePercent() - 16) < 0.0001 ) {
					stammCoreTax.setUstId(1);
				} else if (Math.abs(stammCoreTax.getTaxRatePercent() - 7) < 0.0001 ) {
					stammCoreTax.setUstId(2);
				} else  if (Math.abs(stammCoreTax.getTaxRatePercent() - 5) < 0.0001 ) {
					stammCoreTax.setUstId(2);
				}
				else {
					stammCoreTax.setUstId(7);					
				}
				
				
				HashMap<String, StammCoreTax> taxesList = taxdays.get(ts);
				if (taxesList == null) {
					taxesList = new HashMap<String, StammCoreTax>();
					taxdays.put(ts, taxesList);
				}
				taxesList.put(stammCoreTax.getTaxCd(), stammCoreTax);

			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			close(ps);
			close(rs);
		}
		return taxdays;
	}

	/**
	 * Exceptions on close are swallowed so the finally block can still close the other resource.
	 */
	public static void close(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			}
			catch (SQLException e) {
			}
		}
	}

	public static void close(ResultSet r) {
		if (r != null) {
			try {
				r.close();
			}
			catch (SQLException e) {
			}
		}
	}


	public Connection connectDB(String dbIp, String dbName) throws Exception {
		String dbdriverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		// Port 1433 is fixed, whatever dbIp holds.
		String url    = "jdbc:sqlserver://"+dbIp+";portNumber=1433;"
				+ "databaseName=" + dbName;
		String uid    = "sa";
		String pwd    = "DB_PASSWORD_PLACEHOLDER";
		Connection c = getConnection(dbdriverName, url, uid, pwd);
		return c;

	}
	public Connection connectDBDerby(String dbIp, String dbName) throws Exception {
		String dbdriverName = "org.apache.derby.jdbc.EmbeddedDriver";
		// create=true makes Derby create the database if it does not exist.
		String url    = "jdbc:derby:"+ dbName + ";create=true";
		String uid    = "";
		String pwd    = "";
		Connection c = getConnection(dbdriverName, url, uid, pwd);
		return c;
	}
	public Connection getConnection(String driver, String url, String uid, String pwd) throws SQLException,
			ClassNotFoundException {
		// Loads the driver class so DriverManager can find it.
		Class.forName(driver);
		Connection connection = DriverManager.getConnection(url, uid, pwd);
		// Auto-commit is off, so the caller must commit or roll back on this connection.
		connection.setAutoCommit(false);
		return connection;
	}

}
