package de.mibetix.dsfinvk;

import de.mibetix.dsfinvk.beans.BonRefenzen;
import de.mibetix.dsfinvk.beans.Bonkopf;
import de.mibetix.dsfinvk.beans.BonkopfUst;
import de.mibetix.dsfinvk.beans.BonkopfZahlarten;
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

public class GetDSKFINVExport {

  /**
   * SimpleDateFormat keeps mutable state and is shared by all methods, so one instance must not be
   * used from several threads at once. Z gives a numeric offset such as +0100.
   */
  SimpleDateFormat sdfISO8601    = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);

  /**
   * Filled by getBonkopfPurchase as a side effect and never cleared here, so it accumulates across
   * calls on the same instance.
   */
  Vector<BonRefenzen>  bonReferences   = new Vector<BonRefenzen>();
  


  
  /**
   * Appends one Bonkopf per purchase invoice to purchases and returns that same vector;
   * cancellations also add a reference entry to bonReferences.
   */
  private Vector<Bonkopf> getBonkopfPurchase(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, Vector<Bonkopf> purchases, TreeMap<Date, StammCoreAbschluss> closures) {
    String sql = "SELECT ";
    sql += "  \t si.pos_cd	";
    sql += "	 ,si.purchase_inv_id Id\r\n";
    sql += "     ,si.purchase_inv_create_ts \r\n";
    sql += "	 ,si.cancel_for_purchase_inv_id ";
    // Type 2 rows are negated, so only gross amounts whose type is 2 come out negative; a NULL
    // type counts as 1.
    sql += "	 , CASE WHEN coalesce(si.purchase_inv_type,1) =2  THEN -si.total_gross_price ELSE si.total_gross_price END\r\n";
    sql += " 	 ,si.employee_no ";
    sql += " 	 ,si.employee_nm ";
    sql += "FROM   purchase_invs si\r\n";
    sql += "WHERE  si.tenant_no = ? ";
    sql += " AND  si.pos_cd = ? ";
    // Half-open range [fromTs, toTs) so adjacent windows never take the same row twice.
    sql += " AND    si.purchase_inv_create_ts >=  ? AND si.purchase_inv_create_ts < ? ";
    

    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = c.prepareStatement(sql);

      int qp = 1;
      ps.setInt           (qp++, tenantNo);
      ps.setString        (qp++, posCd);
      ps.setTimestamp(qp++, new Timestamp(fromTs.getTime())); 
      ps.setTimestamp(qp++, new Timestamp(toTs.getTime())); 
      
      rs = ps.executeQuery();
      while(rs.next()) {
        int columnIndex = 1;
        Bonkopf bonkopf = new Bonkopf();
        
        bonkopf.setzKasseId       (rs.getString (columnIndex++));
        // The "Purch" prefix keeps these ids distinct from "Inv" and "Pay" ids, which come from
        // other sequences.
        bonkopf.setBonId          ("Purch" + rs.getInt (columnIndex++));
        Date ts = rs.getTimestamp(columnIndex++);
        bonkopf.setBonStart       (sdfISO8601.format (ts));
        // Only one timestamp is stored per purchase, so end equals start.
        bonkopf.setBonEnde        (bonkopf.getBonStart());
        Integer cancelForPId = null;
        // getInt returns 0 for SQL NULL, so the NULL check has to go through getObject first to
        // tell "not a cancellation" apart from id 0.
        if (rs.getObject(columnIndex) != null) {
          bonkopf.setBonStorno      ("1");
          cancelForPId = rs.getInt(columnIndex);
        } else {
          bonkopf.setBonStorno      ("0");
        }
        // Advanced outside the branch so both paths consume the cancel column and later indexes
        // stay aligned.
        columnIndex++;
        bonkopf.setBonTyp         ("Beleg");
        bonkopf.setUmsBrutto      (rs.getDouble(columnIndex++));
        bonkopf.setBedienerId     (""+rs.getInt (columnIndex++));
        bonkopf.setBedienerName   (rs.getString (columnIndex++));
        
        purchases.add(bonkopf);
        
        // Assign to closure
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        entry.getValue().addId(ts, bonkopf.getBonId());
        bonkopf.setzNr(entry.getValue().getNo());
        bonkopf.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
        
        if (bonkopf.getBonStorno().equals("1")) {
          // find the transaction to which the id refers to
          Date cancelForTs = this.getPurchaseCreationTs(c, tenantNo, posCd, cancelForPId);
          BonRefenzen bonRef = new BonRefenzen();
          bonRef.setzKasseId       (bonkopf.getzKasseId());
          bonRef.setzNr            (bonkopf.getzNr());
          bonRef.setzErstellung    (bonkopf.getzErstellung());
          bonRef.setBonId          (bonkopf.getBonId());
          bonRef.setRefTyp         ("Transaktion");
          // The cancelled purchase is matched to a closure by its own timestamp, which may differ
          // from the closure of the cancelling record.
          entry = closures.floorEntry(cancelForTs);
          bonRef.setRefDatum       (sdfISO8601.format (entry.getValue().getCreationTs()));
          bonRef.setRefZNr         (entry.getValue().getNo());
          bonRef.setRefZKasseId    (bonkopf.getzKasseId());
          bonRef.setRefBonId       ("Purch"+cancelForPId);  
          
          bonReferences.add(bonRef);
        }

      }
      
    } catch(SQLException e) {
      // On a SQL failure nothing propagates; the rows added so far are returned.
      e.printStackTrace();                
    } finally {
      close(ps);
      close(rs);  
    }
    return purchases;
  }

  

  /**
   * Booking-only payments with no sales or purchase invoice, recorded under tax key 5 as
   * "Geldtransit" with zero tax.
   */
  private Vector<BonkopfUst> getBonkopfUstPay(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, Vector<BonkopfUst> salesInvTaxes, TreeMap<Date, StammCoreAbschluss> closures) {
    String sql = "SELECT ";
    sql += "  \t si.pos_cd	";
    sql += "	 ,si.pos_session_id Id\r\n";
    sql += "	 ,si.pos_payment_id \r\n";
    sql += "	 ,si.drawer_no \r\n";
    sql += "     ,si.payment_booking_ts \r\n";
    sql += "	 , CASE WHEN coalesce(si.payment_direction,1) =2  THEN -si.payment ELSE si.payment END\r\n";
    sql += " 	 ,si.employee_nm ";
    sql += "FROM   pos_payments si\r\n";
    sql += "WHERE  si.tenant_no = ? ";
    sql += " AND  si.pos_cd = ? ";
    // Payments tied to an invoice are excluded so they are not counted again next to that invoice.
    sql += " AND  si.sales_inv_id is null ";
    sql += " AND  si.purchase_inv_id is null ";
    sql += " AND    si.payment_booking_ts >=  ? AND si.payment_booking_ts < ? ";
    

    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = c.prepareStatement(sql);

      int qp = 1;
      ps.setInt           (qp++, tenantNo);
      ps.setString        (qp++, posCd);
      ps.setTimestamp(qp++, new Timestamp(fromTs.getTime())); 
      ps.setTimestamp(qp++, new Timestamp(toTs.getTime())); 
      
      rs = ps.executeQuery();
      while(rs.next()) {
        int columnIndex = 1;
        BonkopfUst salesInvTax = new BonkopfUst();
        
        salesInvTax.setzKasseId       (rs.getString (columnIndex++));
        // Java evaluates these operands left to right, so the three ints are read in column order:
        // session, payment, drawer, e.g. "Pay12_345_2".
        salesInvTax.setBonId          ("Pay" + rs.getInt (columnIndex++)+"_"+rs.getInt (columnIndex++) + "_"+rs.getInt (columnIndex++));
        Date ts = rs.getTimestamp(columnIndex++);
        salesInvTax.setUstSchluessel(5);
        salesInvTax.setBonBrutto      (rs.getDouble(columnIndex++));
        salesInvTax.setBonUst         (0.0);
        // With zero tax, net equals gross.
        salesInvTax.setBonNetto       (salesInvTax.getBonBrutto());

        salesInvTaxes.add(salesInvTax);

        // Assign to closure
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        entry.getValue().addBusinessCase("Geldtransit", salesInvTax.getUstSchluessel(), salesInvTax.getBonBrutto(), salesInvTax.getBonNetto(), salesInvTax.getBonUst());
        salesInvTax.setzNr(entry.getValue().getNo());
        salesInvTax.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
      }

    } catch(SQLException e) {
      e.printStackTrace();
    } finally {
      close(ps);
      close(rs);  
    }
    return salesInvTaxes;
  }
  
  

  /**
   * Unlike the other readers, this one builds and returns a new vector; one row per invoice and
   * tax code from the join.
   */
  private Vector<BonkopfUst> getBonkopfUst(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, TreeMap<Date, StammCoreAbschluss> closures) {
    Vector<BonkopfUst> salesInvTaxes = new Vector<BonkopfUst>();
    String sql = "SELECT ";
    sql += "  \t si.pos_cd	";
    sql += "	 ,si.sales_inv_ts Id\r\n";
    // Both columns carry the alias Id; the rows are read by position, so the aliases have no
    // effect.
    sql += "	 ,si.sales_inv_id Id\r\n";
    sql += "	 , CASE WHEN coalesce(si.sales_inv_type,1) =2  THEN -sit.total_gross_price ELSE sit.total_gross_price END\r\n";
    sql += "	 , CASE WHEN coalesce(si.sales_inv_type,1) =2  THEN -sit.total_tax_price ELSE sit.total_tax_price END\r\n";
    sql += "	 , CASE WHEN coalesce(si.sales_inv_type,1) =2  THEN -sit.total_net_price ELSE sit.total_net_price END\r\n";
    sql += "  , sit.tax_Cd ";
    sql += "FROM   sales_invs si\r\n";
    sql += " JOIN    sales_inv_tax_totals sit \r\n";
    sql += " 	ON	si.tenant_no = 	sit.tenant_no \r\n";
    sql += " 	AND	si.pos_cd = 	sit.pos_cd \r\n";
    sql += " 	AND	si.sales_inv_id = 	sit.sales_inv_id \r\n";
    sql += "WHERE  si.tenant_no = ? ";
    sql += " AND  si.pos_cd = ? ";
    sql += " AND    si.sales_inv_ts >=  ? AND si.sales_inv_ts < ? ";
    

    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = c.prepareStatement(sql);

      int qp = 1;
      ps.setInt           (qp++, tenantNo);
      ps.setString        (qp++, posCd);
      ps.setTimestamp(qp++, new Timestamp(fromTs.getTime())); 
      ps.setTimestamp(qp++, new Timestamp(toTs.getTime())); 
      
      rs = ps.executeQuery();
      while(rs.next()) {
        int columnIndex = 1;
        BonkopfUst salesInvTax = new BonkopfUst();
        
        salesInvTax.setzKasseId       (rs.getString (columnIndex++));
        // Read before the invoice id because the select lists the timestamp second.
        Date ts = rs.getTimestamp(columnIndex++);
        salesInvTax.setBonId          ("Inv"+rs.getInt(columnIndex++));
        salesInvTax.setUstSchluessel  (1);
        salesInvTax.setBonBrutto      (rs.getDouble(columnIndex++));
        salesInvTax.setBonUst         (rs.getDouble(columnIndex++));
        salesInvTax.setBonNetto       (rs.getDouble(columnIndex++));
        
        salesInvTaxes.add(salesInvTax);
        
        // Assign to closure
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        entry.getValue().addBusinessCase("Umsatz", salesInvTax.getUstSchluessel(), salesInvTax.getBonBrutto(), salesInvTax.getBonNetto(), salesInvTax.getBonUst());
        salesInvTax.setzNr(entry.getValue().getNo());
        salesInvTax.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
      }

    } catch(SQLException e) {
      e.printStackTrace();
    } finally {
      close(ps);
      close(rs);  
    }
    return salesInvTaxes;
  }
  
  

  /**
   * Purchase invoices as tax rows: key 5, zero tax, net equal to gross, booked as "Geldtransit".
   */
  private Vector<BonkopfUst> getBonkopfUstPurchase(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, Vector<BonkopfUst> salesInvTaxes, TreeMap<Date, StammCoreAbschluss> closures) {
    String sql = "SELECT ";
    sql += "  \t si.pos_cd	";
    sql += "	 ,si.purchase_inv_create_ts Id\r\n";
    sql += "	 ,si.purchase_inv_id Id\r\n";
    sql += "	 , CASE WHEN coalesce(si.purchase_inv_type,1) =2  THEN -si.total_gross_price ELSE si.total_gross_price END\r\n";
    sql += "FROM   purchase_invs si\r\n";
    sql += "WHERE  si.tenant_no = ? ";
    sql += " AND  si.pos_cd = ? ";
    sql += " AND    si.purchase_inv_create_ts >=  ? AND si.purchase_inv_create_ts < ? ";
    

    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = c.prepareStatement(sql);

      int qp = 1;
      ps.setInt           (qp++, tenantNo);
      ps.setString        (qp++, posCd);
      ps.setTimestamp(qp++, new Timestamp(fromTs.getTime())); 
      ps.setTimestamp(qp++, new Timestamp(toTs.getTime())); 
      
      rs = ps.executeQuery();
      while(rs.next()) {
        int columnIndex = 1;
        BonkopfUst salesInvTax = new BonkopfUst();
        
        salesInvTax.setzKasseId       (rs.getString (columnIndex++));
        Date ts = rs.getTimestamp(columnIndex++);
        salesInvTax.setBonId          ("Purch"+rs.getInt(columnIndex++));
        salesInvTax.setUstSchluessel  (5);
        salesInvTax.setBonBrutto      (rs.getDouble(columnIndex++));
        salesInvTax.setBonUst         (0.0);
        salesInvTax.setBonNetto       (salesInvTax.getBonBrutto());

        salesInvTaxes.add(salesInvTax);

        // Assign to closure
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        entry.getValue().addBusinessCase("Geldtransit", salesInvTax.getUstSchluessel(), salesInvTax.getBonBrutto(), salesInvTax.getBonNetto(), salesInvTax.getBonUst());
        salesInvTax.setzNr(entry.getValue().getNo());
        salesInvTax.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
      }

    } catch(SQLException e) {
      e.printStackTrace();
    } finally {
      close(ps);
      close(rs);  
    }
    return salesInvTaxes;
  }


  /**
   * One payment-type row per booking-only payment; the filter and id format match getBonkopfUstPay
   * so both rows share a BonId.
   */
  private Vector<BonkopfZahlarten> getBonkopfZahlartenPay(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, Vector<BonkopfZahlarten> salesInvs, TreeMap<Date, StammCoreAbschluss> closures) {
    String sql = "SELECT ";
    sql += "  \t si.pos_cd	";
    sql += "	 ,si.pos_session_id Id\r\n";
    sql += "	 ,si.pos_payment_id \r\n";
    sql += "	 ,si.drawer_no \r\n";
    sql += "     ,si.payment_booking_ts \r\n";
    sql += "     ,si.payment_type \r\n";
    sql += "	 , CASE WHEN coalesce(si.payment_direction,1) =2  THEN -si.payment ELSE si.payment END\r\n";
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
      ps.setInt           (qp++, tenantNo);
      ps.setString        (qp++, posCd);
      ps.setTimestamp(qp++, new Timestamp(fromTs.getTime())); 
      ps.setTimestamp(qp++, new Timestamp(toTs.getTime())); 
      
      rs = ps.executeQuery();
      while(rs.next()) {
        int columnIndex = 1;
        BonkopfZahlarten payment = new BonkopfZahlarten();
        
        payment.setzKasseId       (rs.getString (columnIndex++));
        payment.setBonId          ("Pay" + rs.getInt (columnIndex++)+"_"+rs.getInt (columnIndex++) + "_"+rs.getInt (columnIndex++));
        Date ts = rs.getTimestamp(columnIndex++);
        int paymentType = rs.getInt(columnIndex++);
        payment.setZahlartTyp     (this.getZahlartTypForPosPaymentType(paymentType));
        payment.setZahlwaehBetrag (rs.getDouble(columnIndex++));

        salesInvs.add(payment);
        
        // Assign to closure
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        entry.getValue().addPaymentPerType(payment.getZahlartTyp(), payment.getZahlwaehBetrag());
        // Only payment type 1 is added to the EUR cash total as well; every type goes into the
        // per-type sum above.
        if (paymentType == 1) {
          entry.getValue().addCashPerCurrency("EUR", payment.getZahlwaehBetrag());
        }
        payment.setzNr(entry.getValue().getNo());
        payment.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
      }

    } catch(SQLException e) {
      e.printStackTrace();
    } finally {
      close(ps);
      close(rs);  
    }
    return salesInvs;
  }

  
}
