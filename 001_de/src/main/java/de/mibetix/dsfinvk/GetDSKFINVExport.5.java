package de.mibetix.dsfinvk;

import de.mibetix.dsfinvk.beans.Bonpos;
import de.mibetix.dsfinvk.beans.BonposUst;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Turns purchase invoices, sales invoices and POS payments for one tenant and POS code into
 * Bonpos/BonposUst beans. Each bean is tagged with the closure (zNr and creation time) in force at
 * the row's timestamp.
 */
public class GetDSKFINVExport {

	/**
	 * This is one formatter per instance, and SimpleDateFormat is not thread-safe, so an instance
	 * must not serve several threads at once. Z writes the offset without a colon, e.g. +0100.
	 */
	SimpleDateFormat sdfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);

    /**
     * Appends purchase invoice positions booked in [fromTs, toTs) to posList and returns that same
     * vector. closures must hold a key at or before every row timestamp. A SQLException is printed
     * and swallowed, so rows added before the failure stay in the list.
     */
    private Vector<Bonpos> getBonposPurchase(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, Vector<Bonpos> posList, TreeMap<Date, StammCoreAbschluss> closures) {
		String sql = "SELECT ";
		   sql += "  	 si.pos_cd	";
		   sql += "	 ,si.purchase_inv_id Id\r\n";
		   sql += "     ,si.purchase_inv_create_ts \r\n";
		   sql += "	 , sip.purchase_inv_position_id \r\n";
		   sql += "	 , sip.acct_cd \r\n";
		   
		   sql += "	 , sa.simple_acct_nm \r\n";
		   sql += "	 , sip.remarks \r\n";
		   // A null type counts as 1; only type 2 negates the amount.
		   sql += "	 , CASE WHEN coalesce(si.purchase_inv_type,1) =2  THEN -sip.amount ELSE sip.amount END\r\n";
		   sql += " 	, sip.position_gross_price ";
		   sql += " , sip.position_gross_price ";
		   sql += "FROM   purchase_invs si \r\n";
		   sql += "JOIN   purchase_inv_positions sip \r\n";
		   sql += "ON     si.tenant_no = sip.tenant_no \r\n";
		   sql += "AND    si.purchase_inv_id = sip.purchase_inv_id ";
		   sql += "LEFT JOIN 	simple_accounts sa\r\n";
		   sql += " \tON\t \tsa.tenant_no = sip.tenant_no";
		   sql += " \tAND\t \tsa.company_no = sip.company_no ";
		   sql += " \tAND\t \tsa.department_no = sip.department_no ";
		   sql += " \tAND\t \tsip.simple_acct_cd = sa.simple_acct_cd ";
		   
		   
		   sql += "WHERE  si.tenant_no = ? ";
		   sql += " AND  si.pos_cd = ? ";
		   sql += " AND    si.purchase_inv_create_ts >=  ? AND si.purchase_inv_create_ts < ? ";
		   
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
            while(rs.next()) {
            	// Columns are read by position, so these reads must follow the SELECT list order
            	// exactly.
            	int columnIndex = 1;
            	Bonpos salesInvPos = new Bonpos();
            	salesInvPos.setzKasseId(rs.getString(columnIndex++));
            	salesInvPos.setBonId("Purch"+rs.getInt(columnIndex++));
            	Date ts = rs.getTimestamp(columnIndex++);
            	salesInvPos.setPosZeile(""+rs.getInt(columnIndex++));
            	salesInvPos.setArtNr(rs.getString(columnIndex++));
            	salesInvPos.setArtikeltext(rs.getString(columnIndex++));
            	// Skips remarks and the signed amount, so StkBr is read from the first
            	// position_gross_price column.
            	columnIndex++;
            	columnIndex++;
            	salesInvPos.setStkBr(rs.getDouble(columnIndex++));
                posList.add(salesInvPos);
                salesInvPos.setGvTyp("Auszahlung");
                salesInvPos.setGvName("Ausgaben");
                // floorEntry picks the latest closure starting at or before ts. It returns null if
                // ts precedes every key, and the next line then throws.
                Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
                salesInvPos.setzNr(entry.getValue().getNo());
                salesInvPos.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(ps);
            close(rs);
        }
		return posList;
	}
	
    
    /**
     * Appends payments in [fromTs, toTs) that belong to neither a sales nor a purchase invoice.
     * Positions of those invoices come from the invoice queries instead.
     */
    private Vector<BonposUst> getBonposUstPay(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, Vector<BonposUst> salesInvs, TreeMap<Date, StammCoreAbschluss> closures) {
		String sql = "SELECT ";
 		   sql += "  	 si.pos_cd	";
		   sql += "	 ,si.pos_session_id Id\r\n";
		   sql += "	 ,si.pos_payment_id \r\n";
		   sql += "	 ,si.drawer_no \r\n";
		   sql += "     ,si.payment_booking_ts \r\n";

		   // A null direction counts as 1; direction 2 makes the payment negative.
		   sql += "	 , CASE WHEN coalesce(si.payment_direction,1) =2  THEN -si.payment ELSE si.payment END\r\n";
		   sql += " 	 ,si.employee_nm ";
		   sql += "FROM   pos_payments si\r\n";
		   sql += "WHERE  si.tenant_no = ? ";
		   sql += " AND  si.pos_cd = ? ";
		   sql += " AND  si.sales_inv_id is null ";
		   sql += " AND  si.purchase_inv_id is null ";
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
            while(rs.next()) {
            	int columnIndex = 1;
            	BonposUst salesInv = new BonposUst();
            	salesInv.setzKasseId(rs.getString(columnIndex++));
            	// The getInt calls run left to right, matching columns 2, 3 and 4. Session 12,
            	// payment 3 and drawer 1 give "Pay12_3_1".
            	salesInv.setBonId("Pay"+rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++));
            	Date ts = rs.getTimestamp(columnIndex++);
            	salesInv.setUstSchluessel(5);
            	salesInv.setPosBrutto(rs.getDouble(columnIndex++));
            	salesInvs.add(salesInv);
                Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
                salesInv.setzNr(entry.getValue().getNo());
                salesInv.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(ps);
            close(rs);
        }
		return salesInvs;
	}
	
    /**
     * Unlike the other methods, this one starts a new vector instead of appending to a given one.
     */
    private Vector<BonposUst> getBonposUst(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, TreeMap<Date, StammCoreAbschluss> closures) {
		Vector<BonposUst> salesInvs = new Vector<BonposUst>();
		String sql = "SELECT ";
		   sql += "  	 si.pos_cd	";
		   sql += "	 ,si.sales_inv_id Id\r\n";
		   sql += "     ,si.sales_inv_ts \r\n";
		   sql += "	 , sip.sales_inv_position_id \r\n";
		   // Gross, tax and net are negated together for type 2. Gross 119, tax 19 and net 100
		   // export as -119, -19 and -100.
		   sql += "	 ,CASE WHEN coalesce(si.sales_inv_type,1) =2  THEN -sip.position_gross_price ELSE sip.position_gross_price END   \r\n";
		   sql += "	 ,CASE WHEN coalesce(si.sales_inv_type,1) =2  THEN -sip.position_tax_price ELSE sip.position_tax_price END   \r\n";
		   sql += "	 ,CASE WHEN coalesce(si.sales_inv_type,1) =2  THEN -sip.position_net_price ELSE sip.position_net_price END   \r\n";
		   sql += "	 , sip.tax_cd \r\n";
		   sql += " FROM   sales_invs si \r\n";
		   sql += " JOIN   sales_inv_positions sip \r\n";
		   sql += " ON     si.tenant_no = sip.tenant_no \r\n";
		   sql += " AND    si.sales_inv_id = sip.sales_inv_id ";
		   sql += " WHERE  si.tenant_no = ? ";
		   sql += "  AND  si.pos_cd = ? ";
		   sql += "  AND    si.sales_inv_ts >=  ? AND si.sales_inv_ts < ? ";
		   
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
            while(rs.next()) {
            	int columnIndex = 1;
            	BonposUst salesInv = new BonposUst();
            	salesInv.setzKasseId(rs.getString(columnIndex++));
            	salesInv.setBonId("Inv"+rs.getInt(columnIndex++));
            	Date ts = rs.getTimestamp(columnIndex++);
            	salesInv.setPosZeile(""+rs.getInt(columnIndex++));
            	salesInv.setPosBrutto(rs.getDouble(columnIndex++));
            	salesInv.setPosUst(rs.getDouble(columnIndex++));
            	salesInv.setPosNetto(rs.getDouble(columnIndex++));
                String taxCd = rs.getString(columnIndex++);
            	salesInvs.add(salesInv);
                Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
                // The tax code is looked up in the closure in force at the invoice time. That
                // closure's taxes must contain every tax_cd used; otherwise tax is null and the
                // next line throws.
                StammCoreTax tax = (StammCoreTax) entry.getValue().getTaxes().get(taxCd);
            	salesInv.setUstSchluessel(tax.getUstId());
                salesInv.setzNr(entry.getValue().getNo());
                salesInv.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(ps);
            close(rs);
        }
		return salesInvs;
	}

    /**
     * Appends payments tied to a sales invoice with payment_type 2, 11 or 12. They are filed under
     * that invoice's bon id.
     */
    private Vector<BonposUst> getBonposUstVirtualVoucher(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, Vector<BonposUst> salesInvs, TreeMap<Date, StammCoreAbschluss> closures) {
		String sql = "SELECT ";
 		   sql += "  	 si.pos_cd	";
		   sql += " 	,si.sales_inv_id ";
		   sql += "     ,si.payment_booking_ts";

		   sql += "	 ,si.pos_session_id Id\r\n";
		   sql += "	 ,si.pos_payment_id \r\n";
		   sql += "	 ,si.drawer_no \r\n";
		   // The sign is the reverse of getBonposUstPay: direction 1 or null with payment 10 gives
		   // -10, and direction 2 gives +10.
		   sql += "	 , CASE WHEN coalesce(si.payment_direction,1) =2  THEN si.payment ELSE -si.payment END\r\n";
		   sql += "FROM   pos_payments si\r\n";
		   sql += "WHERE  si.tenant_no = ? ";
		   sql += " AND  si.pos_cd = ? ";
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
            while(rs.next()) {
            	int columnIndex = 1;
            	BonposUst salesInv = new BonposUst();
            	salesInv.setzKasseId(rs.getString(columnIndex++));
            	// These rows share "Inv"+id with the positions from getBonposUst. The composite
            	// PosZeile keeps them apart from the numeric position ids.
            	salesInv.setBonId("Inv"+rs.getInt(columnIndex++));
            	Date ts = rs.getTimestamp(columnIndex++);
            	// An int followed by "_" concatenates rather than adds: session 12, payment 3 and
            	// drawer 1 give "12_3_1".
            	salesInv.setPosZeile(rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++));
            	salesInv.setPosBrutto(rs.getDouble(columnIndex++));
            	salesInvs.add(salesInv);
                Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
            	salesInv.setUstSchluessel(5);
                salesInv.setzNr(entry.getValue().getNo());
                salesInv.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(ps);
            close(rs);
        }
		return salesInvs;
	}

    /**
     * Appends purchase invoice positions in [fromTs, toTs) as BonposUst rows carrying only the
     * signed gross amount.
     */
    private Vector<BonposUst> getBonposUstPurchase(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, Vector<BonposUst> salesInvs, TreeMap<Date, StammCoreAbschluss> closures) {
		String sql = "SELECT ";
		   sql += "  	 si.pos_cd	";
		   sql += "	 ,si.purchase_inv_id Id\r\n";
		   sql += "     ,si.purchase_inv_create_ts \r\n";
		   sql += "	 , sip.purchase_inv_position_id \r\n";
		   // A null type counts as 1; type 2 negates the gross price.
		   sql += "	 ,CASE WHEN coalesce(si.purchase_inv_type,1) =2  THEN -sip.position_gross_price ELSE sip.position_gross_price END   \r\n";
		   sql += " FROM   purchase_invs si \r\n";
		   sql += " JOIN   purchase_inv_positions sip \r\n";
		   sql += " ON     si.tenant_no = sip.tenant_no \r\n";
		   sql += " AND    si.purchase_inv_id = sip.purchase_inv_id ";
		   sql += " WHERE  si.tenant_no = ? ";
		   sql += "  AND  si.pos_cd = ? ";
		   sql += "  AND    si.purchase_inv_create_ts >=  ? AND si.purchase_inv_create_ts < ? ";
		   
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
            while(rs.next()) {
            	int columnIndex = 1;
            	BonposUst salesInv = new BonposUst();
            	salesInv.setzKasseId(rs.getString(columnIndex++));
            	salesInv.setBonId("Purch"+rs.getInt(columnIndex++));
            	Date ts = rs.getTimestamp(columnIndex++);
            	salesInv.setPosZeile(""+rs.getInt(columnIndex++));
            	salesInv.setUstSchluessel(5);
            	salesInv.setPosBrutto(rs.getDouble(columnIndex++));
            	salesInvs.add(salesInv);
                Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
                salesInv.setzNr(entry.getValue().getNo());
                salesInv.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(ps);
            close(rs);
        }
		return salesInvs;
	}
	
}
