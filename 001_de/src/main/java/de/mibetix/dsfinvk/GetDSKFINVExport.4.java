package de.mibetix.dsfinvk;

import de.mibetix.dsfinvk.beans.Bonpos;
import java.sql.Connection;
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
	 * SimpleDateFormat is not thread-safe, so one instance of this class must not run exports on
	 * several threads at once. The Z pattern writes the offset as +0100, with no colon.
	 */
	SimpleDateFormat sdfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
	/**
	 * Hands out ids 1, 2, 3, … in first-seen order to distinct TSE ids. The counter lives as long
	 * as the instance, so ids stay stable across calls on the same object.
	 */
	HashMap<String, Integer> tseCodeToIdMap = new HashMap<String, Integer>();
	int tseIdCnt = 1;

class TseCert {
	String base64Cert;
	String base64PublicKey;
	String hexSerialNumber;
	String base64SerialNumber;
}

	/**
	 * Builds, per booking day, a map from timestamp to master data, adding an entry only where the
	 * TSE differs from the one in effect. Rows come ascending by day and last booking, so
	 * floorEntry always sees the earlier state.
	 */
	private TreeMap<Date, TreeMap<Date, StammCoreDaten>> getCashPointPaymentsData(Connection c,
																				  TreeMap<Date, TreeMap<Date, StammCoreDaten>> data,
																				  Integer tenantNo,
																				  String posCd, java.util.Date fromTs, java.util.Date toTs, HashMap<String, TseCert> tseCerts) {
		String sql = "select cast(si.payment_booking_ts as DATE) ";
		sql += ",si.pos_cd ";
		sql += ", sit.tse_serial ";
		sql += ", sit.tse_public_key ";
		sql += ",sit.tse_time_format ";
		sql += ", sit.tse_hash_alg ";
		sql += ", sit.tse_pos_id  ";
		sql += ",max(si.payment_booking_ts) ";
		sql += "from pos_payments si ";
		sql += "left join pos_payment_transactions sit ";
		sql += "on si.tenant_no = sit.tenant_no  ";
		sql += "AND si.pos_cd = sit.pos_cd ";
		sql += "AND si.drawer_no = sit.drawer_no ";
		sql += "AND si.pos_session_id = sit.pos_session_id ";
		sql += "AND si.pos_payment_id = sit.pos_payment_id ";
		sql += "WHERE ";
		sql += " si.tenant_no =? ";
		sql += " AND si.pos_cd =? ";
		sql += " AND  si.sales_inv_id is null ";
		sql += " AND  si.purchase_inv_id is null ";
		sql += " AND si.payment_booking_ts  <= ?  ";
		sql += "GROUP BY  ";
		sql += "cast(si.payment_booking_ts as DATE) ";
		sql += ", si.pos_cd ";
		sql += ", sit.tse_serial ";
		sql += ", sit.tse_public_key ";
		sql += ",sit.tse_time_format ";
		sql += ", sit.tse_hash_alg ";
		sql += ", sit.tse_pos_id  ";
		sql += " ORDER BY cast(si.payment_booking_ts as DATE) ASC , max(si.payment_booking_ts) ASC";

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = c.prepareStatement(sql);
			int qp = 1;
			ps.setInt(qp++, tenantNo);
			ps.setString(qp++, posCd);
			ps.setTimestamp(qp++, new Timestamp(toTs.getTime()));

			rs = ps.executeQuery();
			StammCoreTse tse = null;
			StammCoreDaten salesInv;
			TreeMap<Date, StammCoreDaten> dayTimes = null;
			while (rs.next()) {
				int columnIndex = 1;
				salesInv = new StammCoreDaten();

				// The day column keys the outer map. The first entry of a day is keyed by this day
				// value too, so it covers every later booking that day.
				Date dt = rs.getTimestamp(columnIndex++);
				salesInv.setPosCd(rs.getString(columnIndex++));

				// TSE
				tse = new StammCoreTse();
				tse.setSerialNumber(rs.getString(columnIndex++));
				tse.setPublicKey(rs.getString(columnIndex++));
				tse.setLogTimeFormat(rs.getString(columnIndex++));
				tse.setSignatureAlgorithm(rs.getString(columnIndex++));
				tse.setTseId(rs.getString(columnIndex++));
				tse.setBase64Cert(getCert(tse.getPublicKey(), tseCerts));
				// Rows without a serial number leave the TSE unset and register no id.
				if (tse.getSerialNumber() != null) {
					if (tse.getTseId() != null) {
						if (!tseCodeToIdMap.containsKey(tse.getTseId()))
							tseCodeToIdMap.put(tse.getTseId(), tseIdCnt++);
					}
					salesInv.setTse(tse);
				}

				salesInv.setBookingTs(rs.getTimestamp(columnIndex++));

				dayTimes = data.get(dt);
				if (dayTimes == null) {
					dayTimes = new TreeMap<Date, StammCoreDaten>();
					data.put(dt, dayTimes);
				}

				// hat sich die seriennummer geändert?
				Map.Entry<Date, StammCoreDaten> lastEntry = dayTimes.floorEntry(salesInv.getBookingTs());
				// First row of a day starts the day's timeline. Later rows only add an entry when
				// the TSE hash changes; otherwise they are dropped.
				if (lastEntry == null) {
					dayTimes.put(dt, salesInv);
				} else {
					StammCoreDaten lastCore = lastEntry.getValue();
					// Copies the earlier entry, so its other fields carry over and only TSE and
					// booking time change.
					StammCoreDaten newCore = new StammCoreDaten(lastCore);

					boolean foundDiff = false;
					if (newCore.hashCodeTse() != salesInv.hashCodeTse()) {
						foundDiff = true;
						newCore.setTse(salesInv.getTse());
					}

					if (foundDiff) {
						newCore.setBookingTs(salesInv.getBookingTs());
						dayTimes.put(newCore.getBookingTs(), newCore);
					}
				}

			}

			return data;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			close(ps);
			close(rs);
		}

		return data;
	}

	/**
	 * Payments not tied to a sales or purchase invoice, within [fromTs, toTs). Results are
	 * appended to the given list, which is also returned.
	 */
	private Vector<Bonpos> getBonposPay(Connection c, Integer tenantNo, String posCd, java.util.Date fromTs, java.util.Date toTs, Vector<Bonpos> salesInvPosList, TreeMap<Date, StammCoreAbschluss> closures) {
		String sql = "SELECT ";
		sql += "  \t si.pos_cd\t";
		sql +="\t ,si.pos_session_id Id\r\n";
		sql +="\t ,si.pos_payment_id \r\n";
		sql +="\t ,si.drawer_no \r\n";
		sql +="     ,si.payment_booking_ts \r\n";
		sql +="     ,sa.simple_acct_type \r\n";
		sql +="     ,si.payment \r\n";
		sql +="FROM   pos_payments si\r\n";
		sql +="LEFT JOIN \tbusinessunits bu\r\n";
		sql +=" \tON\t \tsi.tenant_no = bu.tenant_no";
		sql +=" \tAND\t \tsi.pos_cd = bu.pos_cd_hint ";
		sql +="LEFT JOIN \tsimple_accounts sa\r\n";
		sql +=" \tON\t \tsa.tenant_no = bu.tenant_no";
		sql +=" \tAND\t \tsa.company_no = bu.company_no ";
		sql +=" \tAND\t \tsa.department_no = bu.department_no ";
		sql +=" \tAND\t \tsi.contra_acct_cd = sa.simple_acct_cd ";
		sql +="WHERE  si.tenant_no = ? ";
		sql +=" AND  si.pos_cd = ? ";
		sql +=" AND  si.sales_inv_id is null ";
		sql +=" AND  si.purchase_inv_id is null ";
		sql += " AND    si.payment_booking_ts >=  ? AND si.payment_booking_ts < ? ";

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
				Bonpos salesInvPos = new Bonpos();
				salesInvPos.setzKasseId(rs.getString(columnIndex++));
				// Bon id is "Pay" + session + "_" + payment + "_" + drawer, for example Pay12_3_1.
				salesInvPos.setBonId("Pay"+rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++)+ "_"+rs.getInt(columnIndex++));

				Date ts = rs.getTimestamp(columnIndex++);
				// getInt returns 0 for SQL NULL, such as when no account matches, and that falls
				// through to "Geldtransit".
				int simpleAcctType = rs.getInt(columnIndex++);
				salesInvPos.setGvTyp(getGvTypeBySimpleAcctType(simpleAcctType));
				salesInvPos.setStkBr(rs.getDouble(columnIndex++));


				salesInvPosList.add(salesInvPos);

				// closures must hold an entry at or before every booking time. Otherwise
				// floorEntry returns null and this throws.
				Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
				salesInvPos.setzNr(entry.getValue().getNo());
				salesInvPos.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
			}

			return salesInvPosList;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			close(ps);
			close(rs);
		}

		return salesInvPosList;
	}


	// maps the simple account type of the contra account to the business case type
	private String getGvTypeBySimpleAcctType(int simpleAcctType) {
		switch (simpleAcctType) {
			case 3:
				return "Geldtransit";
			case 17:
				return "Privateinlage";
			case 18:
				return "Privatentnahme";
			case 19:
				return "DifferenzSollIst";
			case 20:
				return "DifferenzSollIst";
		}
		return "Geldtransit";
	}

	private Vector<Bonpos> getBonpos(	Connection c, Integer tenantNo, String posCd, java.util.Date fromTs, java.util.Date toTs, TreeMap<Date, StammCoreAbschluss> closures) {
		Vector<Bonpos> salesInvPosList = new Vector<Bonpos>();
		String sql = "SELECT ";
		sql+="  \t si.pos_cd\t";
		sql+="\t ,si.sales_inv_id Id\r\n";
		sql +="     ,si.sales_inv_ts \r\n";
		sql +="\t , sip.sales_inv_position_id \r\n";
		sql +="\t , sip.item_cd ArtikelNr\r\n";
		sql +="\t , sip.item_nm Artikel\r\n";
		// Type 2 invoices (NULL counts as 1) have their amounts negated.
		sql +="\t , CASE WHEN coalesce(si.sales_inv_type,1) =2  THEN -sip.amount ELSE sip.amount END\r\n";
		sql +="     ,coalesce(sip.stockable,0) \r\n";
		sql+=" , sip.position_gross_price ";

		sql +="FROM   sales_invs si \r\n";
		sql +="JOIN   sales_inv_positions sip \r\n";
		sql +="ON     si.tenant_no = sip.tenant_no \r\n";
		sql +="AND    si.sales_inv_id = sip.sales_inv_id ";
		sql +="WHERE  si.tenant_no = ? ";
		sql +=" AND  si.pos_cd = ? ";
		sql += " AND    si.sales_inv_ts >=  ? AND si.sales_inv_ts < ? ";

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
				Bonpos salesInvPos = new Bonpos();
				salesInvPos.setzKasseId(rs.getString(columnIndex++));
				salesInvPos.setBonId("Inv"+rs.getInt(columnIndex++));

				Date ts = rs.getTimestamp(columnIndex++);
				salesInvPos.setPosZeile(rs.getInt(columnIndex++)+"");
				salesInvPos.setArtNr(rs.getString(columnIndex++));
				salesInvPos.setArtikeltext(rs.getString(columnIndex++));
				salesInvPos.setMenge(rs.getDouble(columnIndex++));
				int stockable = rs.getInt(columnIndex++);
				// NULL stockable is read as 0 and so counts as a service.
				salesInvPos.setWarengr((stockable == 1) ? "Produkt" : "Dienstleistung");
				// Stored price is per unit, derived from the position's gross price and its
				// quantity.
				salesInvPos.setStkBr(Utils.divide(rs.getDouble(columnIndex++), salesInvPos.getMenge(), 100L));


				salesInvPosList.add(salesInvPos);
				salesInvPos.setGvTyp("Umsatz");
				Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
				salesInvPos.setzNr(entry.getValue().getNo());
				salesInvPos.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
			}

			return salesInvPosList;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			close(ps);
			close(rs);
		}

		return salesInvPosList;
	}

	private Vector<Bonpos> getBonposVirtualVoucher(Connection c, Integer tenantNo, String posCd, java.util.Date fromTs, java.util.Date toTs,
												   Vector<Bonpos> posList, TreeMap<Date, StammCoreAbschluss> closures) {
		String sql = "SELECT ";
		sql += "  \t si.pos_cd\t";
		sql += " \t,si.sales_inv_id ";
		sql += "     ,si.payment_booking_ts";
		sql +="\t ,si.pos_session_id Id\r\n";
		sql +="\t ,si.pos_payment_id \r\n";
		sql +="\t ,si.drawer_no \r\n";
		// NULL direction counts as 1. Direction 2 keeps the payment positive and is a purchase;
		// any other direction negates it and is a redemption.
		sql +="    ,coalesce(si.payment_direction,1)";
		sql +="\t , CASE WHEN coalesce(si.payment_direction,1) =2  THEN si.payment ELSE -si.payment END\r\n";
		sql += " \t ,si.payment_ref ";
		sql +="FROM   pos_payments si\r\n";
		sql +="WHERE  si.tenant_no = ? ";
		sql +=" AND  si.pos_cd = ? ";

		sql += " AND  si.sales_inv_id is not null ";
		sql += " AND  si.payment_type in (2,11,12)";
		sql += " AND    si.payment_booking_ts >=  ? AND si.payment_booking_ts < ? ";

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

				Bonpos salesInvPos = new Bonpos();
				salesInvPos.setzKasseId(rs.getString(columnIndex++));
				// Uses the invoice id, so voucher lines share the Bon id of their invoice lines.
				salesInvPos.setBonId("Inv"+rs.getInt(columnIndex++));

				Date ts = rs.getTimestamp(columnIndex++);

				// Line key is session + "_" + payment + "_" + drawer.
				salesInvPos.setPosZeile(rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++));
				int direction = rs.getInt(columnIndex++);
				salesInvPos.setArtikeltext("Mehrzweckgutschein Position");
				salesInvPos.setMenge(1.0);
				salesInvPos.setStkBr(rs.getDouble(columnIndex++));
				salesInvPos.setGutscheinNr(rs.getString(columnIndex++));


				posList.add(salesInvPos);
				salesInvPos.setGvTyp((direction == 2) ? "MehrzweckgutscheinKauf" : "MehrzweckgutscheinEinloesung");
				Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
				salesInvPos.setzNr(entry.getValue().getNo());
				salesInvPos.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
			}

			return posList;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			close(ps);
			close(rs);
		}

		return posList;
	}

}
