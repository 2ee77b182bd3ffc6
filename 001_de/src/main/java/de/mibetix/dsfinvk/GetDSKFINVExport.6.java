package de.mibetix.dsfinvk;

import de.mibetix.dsfinvk.beans.BonRefenzen;
import de.mibetix.dsfinvk.beans.Bonkopf;
import de.mibetix.dsfinvk.beans.BonposPreisfindung;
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
 * Reads sales invoices and loose POS payments for one tenant and one POS within the half-open
 * window [fromTs, toTs). Each row is mapped to an export bean and tied to the closure in effect at
 * its timestamp.
 */
public class GetDSKFINVExport {


  /**
   * Z renders the zone offset without a colon, e.g. +0100. SimpleDateFormat is not thread-safe, so
   * an instance must not be shared across threads.
   */
  SimpleDateFormat sdfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
  /**
   * Filled only by getBonkopf, with one entry per cancelling invoice. It keeps growing over
   * repeated calls on the same instance.
   */
  Vector<BonRefenzen> bonReferences = new Vector<>();

  
  /**
   * A position yields rows only if it has a non-zero rebate: one Basispreis row, then one Rabatt
   * row per non-zero rebate. On SQLException the rows collected so far are returned.
   */
  private Vector<BonposPreisfindung> getBonposPreisfindung(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, TreeMap<Date, StammCoreAbschluss> closures) {

    Vector<BonposPreisfindung> pricings = new Vector<>();

    String sql = "SELECT ";
    sql += "  \t si.pos_cd\t";
    sql += "\t ,si.sales_inv_id Id\r\n";
    sql += "     ,si.sales_inv_ts \r\n";
    sql += "\t , sip.sales_inv_position_id \r\n";
    // Type 2 negates the amount. A null type counts as 1, so its amount keeps its sign.
    sql += "\t ,CASE WHEN coalesce(si.sales_inv_type,1) =2  THEN -sip.item_price ELSE sip.item_price END   \r\n";
    sql += "\t ,CASE WHEN coalesce(si.sales_inv_type,1) =2  THEN -sip.applied_pos_rebate_price ELSE sip.applied_pos_rebate_price END   \r\n";
    sql += "\t ,CASE WHEN coalesce(si.sales_inv_type,1) =2  THEN -sip.applied_inv_rebate_price ELSE sip.applied_inv_rebate_price END   \r\n";
    sql += " , sip.tax_cd ";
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

      while (rs.next()) {
        int columnIndex = 1;
        BonposPreisfindung pricing;

        String zKasseId = rs.getString(columnIndex++);
        // Uses the same "Inv" + id form as getBonkopf (e.g. Inv42), so that price rows match their
        // bon header.
        String bonId = "Inv" + rs.getInt(columnIndex++);
        Date ts = rs.getTimestamp(columnIndex++);
        Integer posZeile = rs.getInt(columnIndex++);
        Double itemPrice = rs.getDouble(columnIndex++);
        Double posRebate = null;
        Double siRebate = null;
        // getDouble returns 0 for SQL NULL, so the null check keeps "no rebate" apart from a
        // stored zero.
        if (rs.getObject(columnIndex) != null) {
          posRebate = rs.getDouble(columnIndex);
        }
        columnIndex++;
        if (rs.getObject(columnIndex) != null) {
          siRebate = rs.getDouble(columnIndex);
        }
        // only positions carrying a rebate get price-finding rows
        if ((siRebate != null && Math.abs(siRebate - 0.0) > 0.00001) || (posRebate != null && Math.abs(posRebate - 0.0) > 0.00001)) {
          // Steps past the invoice-rebate column to tax_cd. The column is only needed when a row
          // is emitted.
          columnIndex++;
          String taxCd = rs.getString(columnIndex++);

          pricing = new BonposPreisfindung();
          pricing.setzKasseId(zKasseId);
          pricing.setBonId(bonId);
          pricing.setPosZeile("" + posZeile);
          pricing.setTyp("Basispreis");
          // closures must hold a key at or before every timestamp in the window. Otherwise
          // floorEntry returns null and this line throws.
          Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
          // taxCd must exist in that closure's tax map, or tax is null below.
          StammCoreTax tax = (StammCoreTax) entry.getValue().getTaxes().get(taxCd);

          pricing.setUstSchluessel(tax.getUstId());
          pricing.setzNr(entry.getValue().getNo());
          pricing.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
          pricing.setPfBrutto(itemPrice);
          pricings.add(pricing);

          // Rabatt rows carry the rebate amount itself, already sign-adjusted like the base price.
          if (posRebate != null && Math.abs(posRebate - 0.0) > 0.00001) {
            pricing = new BonposPreisfindung();
            pricing.setzKasseId(zKasseId);
            pricing.setBonId(bonId);
            pricing.setUstSchluessel(tax.getUstId());
            pricing.setPosZeile("" + posZeile);
            pricing.setTyp("Rabatt");
            pricing.setPfBrutto(posRebate);
            pricing.setzNr(entry.getValue().getNo());
            pricing.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
            pricings.add(pricing);
          }
          if (siRebate != null && Math.abs(siRebate - 0.0) > 0.00001) {
            pricing = new BonposPreisfindung();
            pricing.setzKasseId(zKasseId);
            pricing.setBonId(bonId);
            pricing.setUstSchluessel(tax.getUstId());
            pricing.setPosZeile("" + posZeile);
            pricing.setTyp("Rabatt");
            pricing.setPfBrutto(siRebate);
            pricing.setzNr(entry.getValue().getNo());
            pricing.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
            pricings.add(pricing);
          }

        }

      }
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
    finally {
      close(ps);
      close(rs);
    }
    return pricings;

  }

  /**
   * Covers payments linked to neither a sales nor a purchase invoice. Rows are appended to the
   * caller's salesInvs, and that same vector is returned.
   */
  private Vector<Bonkopf> getBonkopfPay(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, Vector<Bonkopf> salesInvs, TreeMap<Date, StammCoreAbschluss> closures) {

    String sql = "SELECT ";
    sql += "  \t si.pos_cd\t";
    sql += "\t ,si.pos_session_id Id\r\n";
    sql += "\t ,si.pos_payment_id \r\n";
    sql += "\t ,si.drawer_no \r\n";
    sql += "     ,si.payment_booking_ts \r\n";
    sql += "\t , CASE WHEN coalesce(si.payment_direction,1) =2  THEN -si.payment ELSE si.payment END\r\n";
    sql += " \t ,si.employee_nm ";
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

      while (rs.next()) {
        int columnIndex = 1;
        Bonkopf salesInv;

        salesInv = new Bonkopf();
        salesInv.setzKasseId(rs.getString(columnIndex++));
        // Java evaluates the operands left to right, so the three ints are read in column order.
        // Example: session 7, payment 15, drawer 2 gives Pay7_15_2.
        salesInv.setBonId("Pay" + rs.getInt(columnIndex++) + "_" + rs.getInt(columnIndex++) + "_" + rs.getInt(columnIndex++));
        Date ts = rs.getTimestamp(columnIndex++);
        salesInv.setBonStart(sdfISO8601.format(ts));
        // A payment has a single timestamp, so start and end are the same.
        salesInv.setBonEnde(salesInv.getBonStart());

        salesInv.setBonStorno("0");
        salesInv.setBonTyp("Beleg");
        salesInv.setUmsBrutto(rs.getDouble(columnIndex++)); //Brutto
        salesInv.setBedienerId(rs.getString(columnIndex++));
        // employee_nm serves as both operator id and name here.
        salesInv.setBedienerName(salesInv.getBedienerId());

        salesInvs.add(salesInv);

        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        entry.getValue().addId(ts, salesInv.getBonId());
        salesInv.setzNr(entry.getValue().getNo());
        salesInv.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));

      }
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
    finally {
      close(ps);
      close(rs);
    }
    return salesInvs;
  }

  /**
   * A non-null cancel_for_sales_inv_id marks the invoice as a cancellation. It then also adds a
   * BonRefenzen pointing to the cancelled invoice.
   */
  private Vector<Bonkopf> getBonkopf(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, TreeMap<Date, StammCoreAbschluss> closures) {

    Vector<Bonkopf> salesInvs = new Vector<>();

    String sql = "SELECT ";
    sql += "  \t si.pos_cd\t";
    sql += "\t ,si.sales_inv_id Id\r\n";
    sql += "     ,si.sales_inv_ts \r\n";
    sql += "\t ,si.cancel_for_sales_inv_id ";
    sql += "\t ,si.cancel_for_sales_inv_ts ";
    sql += "\t , CASE WHEN coalesce(si.sales_inv_type,1) =2  THEN -si.total_gross_price ELSE si.total_gross_price END\r\n";
    sql += " \t ,si.employee_no ";
    sql += " \t ,si.employee_nm ";
    sql += "\t ,si.customer_no ";
    sql += "\t ,si.customer_first_nm ";
    sql += "\t ,si.customer_contact_nm ";

    sql += "FROM   sales_invs si\r\n";
    sql += "WHERE  si.tenant_no = ? ";
    sql += " AND  si.pos_cd = ? ";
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
        Bonkopf salesInv;

        salesInv = new Bonkopf();
        salesInv.setzKasseId(rs.getString(columnIndex++));
        salesInv.setBonId("Inv" + rs.getInt(columnIndex++));
        Date ts = rs.getTimestamp(columnIndex++);
        salesInv.setBonStart(sdfISO8601.format(ts));
        salesInv.setBonEnde(salesInv.getBonStart());

        Integer cancelForSiId = null;
        Date cancelForTs = null;
        // getInt would return 0 for NULL, hence the getObject check. Both cancel columns are read
        // here without moving the index.
        if (rs.getObject(columnIndex) != null) {
          salesInv.setBonStorno("1");
          cancelForSiId = rs.getInt(columnIndex);
          cancelForTs = rs.getTimestamp(columnIndex + 1);
        }
        else {
          salesInv.setBonStorno("0");
        }
        // Skips both cancel columns, whether or not they were read.
        columnIndex++;
        columnIndex++;
        salesInv.setBonTyp("Beleg");
        salesInv.setUmsBrutto(rs.getDouble(columnIndex++)); //Brutto
        // getInt returns 0 for NULL, so a missing employee or customer number becomes "0".
        salesInv.setBedienerId("" + rs.getInt(columnIndex++));
        salesInv.setBedienerName(rs.getString(columnIndex++));
        salesInv.setKundeId("" + rs.getInt(columnIndex++));
        String firstNm = rs.getString(columnIndex++);
        String lastNm = rs.getString(columnIndex++);
        // Null name parts become empty, so with both missing the result is a single space.
        salesInv.setKundenName((firstNm == null ? "" : firstNm) + " " + (lastNm == null ? "" : lastNm));

        salesInvs.add(salesInv);

        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        entry.getValue().addId(ts, salesInv.getBonId());
        salesInv.setzNr(entry.getValue().getNo());
        salesInv.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));

        if (salesInv.getBonStorno().equals("1")) {
          BonRefenzen bonRef = new BonRefenzen();
          bonRef.setzKasseId(salesInv.getzKasseId());
          bonRef.setzNr(salesInv.getzNr());
          bonRef.setzErstellung(salesInv.getzErstellung());
          bonRef.setBonId(salesInv.getBonId());
          bonRef.setRefTyp("Transaktion");
          // The closure is looked up by the cancelled invoice's own timestamp, so it may differ
          // from this bon's closure. cancelForTs must be non-null, because
          // TreeMap.floorEntry(null) throws.
          entry = closures.floorEntry(cancelForTs);
          bonRef.setRefDatum(sdfISO8601.format(entry.getValue().getCreationTs()));
          bonRef.setRefZNr(entry.getValue().getNo());
          bonRef.setRefZKasseId(salesInv.getzKasseId());
          bonRef.setRefBonId("Inv" + cancelForSiId);
          bonReferences.add(bonRef);
        }

      }
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
    finally {
      close(ps);
      close(rs);
    }
    return salesInvs;

  }

  /**
   * Returns the creation timestamp of the first matching purchase invoice. Returns null if there
   * is no row or if a SQLException occurs.
   */
  private Date getPurchaseCreationTs(Connection c, Integer tenantNo, String posCd, Integer purchaseId) {

    String sql = "SELECT ";
    sql += "     si.purchase_inv_create_ts \r\n";
    sql += "FROM   purchase_invs si\r\n";
    sql += "WHERE  si.tenant_no = ? ";
    sql += " AND  si.pos_cd = ? ";
    sql += " AND    si.purchase_inv_id  =  ?  ";

    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      ps = c.prepareStatement(sql);
      int qp = 1;
      ps.setInt(qp++, tenantNo);
      ps.setString(qp++, posCd);
      ps.setInt(qp++, purchaseId);
      rs = ps.executeQuery();

      if (rs.next()) {
        int columnIndex = 1;
        Date ts = rs.getTimestamp(columnIndex++);
        return ts;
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



}
