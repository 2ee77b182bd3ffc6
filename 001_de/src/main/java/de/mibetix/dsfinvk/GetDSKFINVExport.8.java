package de.mibetix.dsfinvk;

import de.mibetix.dsfinvk.beans.BonRefenzen;
import de.mibetix.dsfinvk.beans.BonkopfZahlarten;
import de.mibetix.dsfinvk.beans.TseTransaktionen;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class GetDSKFINVExport {

  /**
   * Pattern letter Z writes the offset without a colon, e.g. 2021-03-05T14:30:00+0100, in the JVM
   * default zone. SimpleDateFormat keeps state, so one instance must not be shared across threads.
   */
  SimpleDateFormat sdfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);

  /**
   * This collects references across every call on this instance and is never cleared here.
   */
  Vector<BonRefenzen> bonReferences = new Vector<BonRefenzen>();

  /**
   * Maps tse_pos_id to a TSE id. get returns null for an unknown id.
   */
  HashMap<String, Integer> tseCodeToIdMap = new HashMap<String, Integer>();

  private Vector<BonkopfZahlarten> getBonkopfZahlarten(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs,
      TreeMap<Date, StammCoreAbschluss> closures) {
    Vector<BonkopfZahlarten> salesInvs = new Vector<BonkopfZahlarten>();
    String sql = "SELECT ";
    sql += "  \t   si.pos_cd	";
    sql += " 	,pp.pos_session_id ";
    sql += " 	,pp.pos_payment_id ";
    sql += " 	,pp.drawer_no ";
    sql += "	,si.sales_inv_id Id\r\n";
    sql += " 	,pp.payment_booking_ts ";
    sql += "	,si.sales_inv_ts siTs\r\n";
    sql += " 	,pp.payment_type ";
    sql += " 	,pp.payment_direction ";
    sql += " 	,pp.payment ";
    sql += " 	,pp.payment_change ";
    sql += " 	,pp.payment_tip ";
    sql += "    ,pp.sales_credit_points ";

    sql += "FROM   sales_invs si\r\n";
    sql += " JOIN    pos_payments pp \r\n";
    sql += " 	ON	si.tenant_no = 	pp.tenant_no \r\n";
    sql += " 	AND	si.pos_cd = 	pp.pos_cd \r\n";
    sql += " 	AND	si.sales_inv_id = 	pp.sales_inv_id \r\n";
    sql += "WHERE  pp.tenant_no = ? ";
    sql += " AND  pp.pos_cd = ? ";
    // The range is half-open, [fromTs, toTs), so back-to-back ranges never count a booking twice.
    sql += " AND    pp.payment_booking_ts >=  ? AND pp.payment_booking_ts < ? ";

    PreparedStatement ps = null;
    ResultSet rs = null;

    try {

      ps = c.prepareStatement(sql);

      int qp = 1;
      ps.setInt(qp++, tenantNo);
      ps.setString(qp++, posCd);
      ps.setTimestamp(qp++, new java.sql.Timestamp(fromTs.getTime()));
      ps.setTimestamp(qp++, new java.sql.Timestamp(toTs.getTime()));

      rs = ps.executeQuery();

      while (rs.next()) {
        int columnIndex = 1;
        BonkopfZahlarten payment = new BonkopfZahlarten();
        payment.setzKasseId(rs.getString(columnIndex++));
        // Skipped columns must stay in the SELECT because every later value is read by position.
        columnIndex++;//posSessionId
        columnIndex++;//posPaymentId
        columnIndex++;//drawerNo
        // The prefixes Inv, Purch and Pay keep sales, purchase and bare-payment ids from
        // colliding.
        payment.setBonId("Inv" + rs.getInt(columnIndex++));

        Date ts = rs.getTimestamp(columnIndex++);

        Date sits = rs.getTimestamp(columnIndex++);

        int paymentType = rs.getInt(columnIndex++);
        payment.setZahlartTyp(getZahlartTypForPosPaymentType(paymentType));

        int direction = rs.getInt(columnIndex++);
        double paymentValue = rs.getDouble(columnIndex++);
        double change = rs.getDouble(columnIndex++);
        double tip = rs.getDouble(columnIndex++);

        //sales credit points
        int creditPoints = rs.getInt(columnIndex);

        payment.setZahlwaehBetrag(calPayment(direction, paymentType, paymentValue, change, tip));
        salesInvs.add(payment);
        // floorEntry picks the closure with the latest key at or before the booking time. If no
        // closure key is that early, entry is null and the next line throws.
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        entry.getValue().addPaymentPerType(payment.getZahlartTyp(), payment.getZahlwaehBetrag());
        // Only type 1 adds to the EUR cash total, although type 3 also maps to Bar.
        if (paymentType == 1) {
          entry.getValue().addCashPerCurrency("EUR", payment.getZahlwaehBetrag());
        }
        else if (paymentType == 2 || paymentType == 12) {
          if (direction == 1) {
            entry.getValue().addBusinessCase("MehrzweckgutscheinEinloesung", 5, paymentValue, paymentValue, 0d);
            // For an incoming type 12 payment with credit points, a negative Rabatt offsets the
            // voucher redemption.
            if (paymentType == 12 && creditPoints != 0) {
              //negative gutschrift
              entry.getValue().addBusinessCase("Rabatt", 5, -paymentValue, -paymentValue, 0d);
            }
          }
          else {
            if (paymentType == 12) {
              entry.getValue().addBusinessCase("Rabatt", 5, paymentValue, paymentValue, 0d);
            }
            entry.getValue().addBusinessCase("MehrzweckgutscheinKauf", 5, paymentValue, paymentValue, 0d);
          }
        }
        else if (paymentType == 6) {
          entry.getValue().addBusinessCase("Rabatt", 5, payment.getZahlwaehBetrag(), payment.getZahlwaehBetrag(), 0d);
        }
        // A tolerance treats floating-point noise as no tip. The tip's sign follows the payment
        // direction.
        if (Math.abs(tip - 0d) > 0.0001d) {
          if (direction == 1) {
            entry.getValue().addBusinessCase("TrinkgeldAN", 5, tip, tip, 0d);
          }
          else {
            entry.getValue().addBusinessCase("TrinkgeldAN", 5, -tip, -tip, 0d);
          }
        }

        payment.setzNr(entry.getValue().getNo());
        payment.setzErstellung(this.sdfISO8601.format(entry.getValue().getCreationTs()));

        // sales_inv_ts is not null-checked here. A null would make floorEntry throw
        // NullPointerException.
        Map.Entry<Date, StammCoreAbschluss> siEntry = closures.floorEntry(sits);
        // A payment booked under a different closure than its invoice gets a cross-closure
        // reference.
        if (siEntry.getValue().getNo().longValue() != entry.getValue().getNo().longValue()) {
          BonRefenzen bonRef = new BonRefenzen();
          bonRef.setzKasseId(payment.getzKasseId());
          bonRef.setzNr(payment.getzNr());
          bonRef.setzErstellung(payment.getzErstellung());
          bonRef.setBonId(payment.getBonId());
          bonRef.setRefTyp("Transaktion");
          bonRef.setRefName("Beleg Zahlungsänderung");
          bonRef.setRefDatum(this.sdfISO8601.format(siEntry.getValue().getCreationTs()));
          bonRef.setRefZNr(siEntry.getValue().getNo());
          bonRef.setRefZKasseId(payment.getzKasseId());
          bonRef.setRefBonId(payment.getBonId());
          this.bonReferences.add(bonRef);
        }
      }
    }
    catch (SQLException e) {
      // On SQL failure, the rows collected so far are still returned.
      e.printStackTrace();
    }
    finally {
      close(ps);
      close(rs);
    }
    return salesInvs;
  }

  /**
   * Rows are appended to the caller's vector, which is also returned.
   */
  private Vector<BonkopfZahlarten> getBonkopfZahlartenPurchase(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs,
      Vector<BonkopfZahlarten> zahlarten, TreeMap<Date, StammCoreAbschluss> closures) {

    String sql = "SELECT ";
    sql += "  \t   si.pos_cd	";
    sql += " 	,pp.pos_session_id ";
    sql += " 	,pp.pos_payment_id ";
    sql += " 	,pp.drawer_no ";
    sql += "	,si.purchase_inv_id Id\r\n";
    sql += " 	,pp.payment_booking_ts ";
    sql += "	,si.purchase_inv_create_ts siTs\r\n";
    sql += " 	,pp.payment_type ";
    sql += " 	,pp.payment_direction ";
    sql += " 	,pp.payment ";
    sql += "FROM   purchase_invs si\r\n";
    sql += " JOIN    pos_payments pp \r\n";
    sql += " 	ON	si.tenant_no = 	pp.tenant_no \r\n";
    sql += " 	AND	si.pos_cd = 	pp.pos_cd \r\n";
    sql += " 	AND	si.purchase_inv_id = 	pp.purchase_inv_id \r\n";
    sql += "WHERE  pp.tenant_no = ? ";
    sql += " AND  pp.pos_cd = ? ";
    sql += " AND    pp.payment_booking_ts >=  ? AND pp.payment_booking_ts < ? ";

    PreparedStatement ps = null;
    ResultSet rs = null;

    try {

      ps = c.prepareStatement(sql);

      int qp = 1;
      ps.setInt(qp++, tenantNo);
      ps.setString(qp++, posCd);
      ps.setTimestamp(qp++, new java.sql.Timestamp(fromTs.getTime()));
      ps.setTimestamp(qp++, new java.sql.Timestamp(toTs.getTime()));

      rs = ps.executeQuery();

      while (rs.next()) {
        int columnIndex = 1;
        BonkopfZahlarten payment = new BonkopfZahlarten();
        payment.setzKasseId(rs.getString(columnIndex++));
        columnIndex++;//posSessionId
        columnIndex++;//posPaymentId
        columnIndex++;//drawerNo
        payment.setBonId("Purch" + rs.getInt(columnIndex++));

        Date ts = rs.getTimestamp(columnIndex++);

        Date sits = rs.getTimestamp(columnIndex++);

        int paymentType = rs.getInt(columnIndex++);
        payment.setZahlartTyp(getZahlartTypForPosPaymentType(paymentType));

        int direction = rs.getInt(columnIndex++);
        double paymentValue = rs.getDouble(columnIndex++);

        payment.setZahlwaehBetrag(calPayment(direction, paymentType, paymentValue, 0d, 0d));
        zahlarten.add(payment);
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        entry.getValue().addPaymentPerType(payment.getZahlartTyp(), payment.getZahlwaehBetrag());
        if (paymentType == 1) {
          entry.getValue().addCashPerCurrency("EUR", payment.getZahlwaehBetrag());
        }

        payment.setzNr(entry.getValue().getNo());
        payment.setzErstellung(this.sdfISO8601.format(entry.getValue().getCreationTs()));
        // Without this fallback, floorEntry(null) would throw NullPointerException on the TreeMap.
        if (sits == null) {
          sits = ts;
        }
        Map.Entry<Date, StammCoreAbschluss> siEntry = closures.floorEntry(sits);
        if (siEntry.getValue().getNo().longValue() != entry.getValue().getNo().longValue()) {
          BonRefenzen bonRef = new BonRefenzen();
          bonRef.setzKasseId(payment.getzKasseId());
          bonRef.setzNr(payment.getzNr());
          bonRef.setzErstellung(payment.getzErstellung());
          bonRef.setBonId(payment.getBonId());
          bonRef.setRefTyp("Transaktion");
          bonRef.setRefName("Beleg Ausgabe Zahlungsänderung");
          bonRef.setRefDatum(this.sdfISO8601.format(siEntry.getValue().getCreationTs()));
          bonRef.setRefZNr(siEntry.getValue().getNo());
          bonRef.setRefZKasseId(payment.getzKasseId());
          bonRef.setRefBonId(payment.getBonId());
          this.bonReferences.add(bonRef);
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
    return zahlarten;
  }

  /**
   * Only cash (type 1) subtracts change and tip. Direction 2 negates the result. Example: 50 paid,
   * 7.5 change, 2.5 tip gives 40, or -40 for direction 2.
   */
  private double calPayment(int direction, int type, double payment, double change, double tip) {
    double value = payment;
    if (type == 1) {
      value = value - (change + tip);
    }
    if (direction == 2) {
      value = -1d * value;
    }
    return value;
  }

  /**
   * Any type not listed, including 2 and 12, maps to Unbar.
   */
  private String getZahlartTypForPosPaymentType(int posPaymentType) {
    switch (posPaymentType) {
    case 1:
      return "Bar";
    case 3:
      return "Bar";
    case 4:
      return "ECKarte";
    case 5:
      return "Kreditkarte";
    case 6:
      return "Keine";
    case 13:
      return "Guthabenkarte";
    case 15:
      return "Keine";
    }
    return "Unbar";

  }

  /**
   * This selects only payments tied to neither a sales nor a purchase invoice, filtered by TSE
   * transaction time rather than booking time.
   */
  private Vector<TseTransaktionen> getTseTransaktionenPay(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs,
      Vector<TseTransaktionen> salesInvs, TreeMap<Date, StammCoreAbschluss> closures) {
    String sql = "SELECT ";
    sql += "  \t   si.pos_cd	";
    sql += "	,si.pos_session_id Id\r\n";
    sql += " 	,si.pos_payment_id ";
    sql += " 	,si.drawer_no ";

    sql += "	,sit.payment_transaction_ts tseTs\r\n";
    sql += " 	,sit.tse_code ";
    sql += " 	,sit.tse_pos_id ";
    sql += " 	,sit.tse_transaction ";
    sql += " 	,sit.tse_start ";
    sql += " 	,sit.tse_stop ";
    sql += " 	,sit.tse_log_type ";
    sql += " 	,sit.tse_signature ";
    sql += "FROM   pos_payments si\r\n";
    sql += " JOIN    pos_payment_transactions sit \r\n";
    sql += " 	ON	si.tenant_no = 	sit.tenant_no \r\n";
    sql += " 	AND	si.pos_cd = 	sit.pos_cd \r\n";
    sql += " 	AND	si.pos_session_id = 	sit.pos_session_id \r\n";
    sql += " 	AND	si.pos_payment_id = 	sit.pos_payment_id \r\n";
    sql += " 	AND	si.drawer_no = 	sit.drawer_no \r\n";
    sql += "WHERE  si.tenant_no = ? ";
    sql += " AND  si.pos_cd = ? ";
    sql += " AND  si.sales_inv_id is null ";
    sql += " AND  si.purchase_inv_id is null ";
    sql += " AND    sit.payment_transaction_ts >=  ? AND sit.payment_transaction_ts < ? ";

    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      ps = c.prepareStatement(sql);

      int qp = 1;
      ps.setInt(qp++, tenantNo);
      ps.setString(qp++, posCd);
      ps.setTimestamp(qp++, new java.sql.Timestamp(fromTs.getTime()));
      ps.setTimestamp(qp++, new java.sql.Timestamp(toTs.getTime()));

      rs = ps.executeQuery();

      while (rs.next()) {
        int columnIndex = 1;
        TseTransaktionen salesInv = new TseTransaktionen();
        salesInv.setzKasseId(rs.getString(columnIndex++));
        // Java evaluates operands left to right, so the three reads consume session id, payment id
        // and drawer number in column order.
        salesInv.setBonId("Pay" + rs.getInt(columnIndex++) + "_" + rs.getInt(columnIndex++) + "_" + rs.getInt(columnIndex++));

        Date ts = rs.getTimestamp(columnIndex++);

        int tseCode = rs.getInt(columnIndex++);
        // Code 0 means no TSE error is recorded. A nonzero code is stored as text with a trailing
        // space.
        if (tseCode != 0) {
          salesInv.setTseTaFehler(tseCode + " ");
        }
        String tsePosId = rs.getString(columnIndex++);
        // Without a TSE position id, the remaining TSE columns are not read and stay unset.
        if (tsePosId != null) {
          salesInv.setTseId(tseCodeToIdMap.get(tsePosId));
          // tse_transaction must hold a decimal integer. Otherwise NumberFormatException is
          // thrown, which the SQLException handler does not catch.
          salesInv.setTseTanr(Integer.valueOf(rs.getString(columnIndex++)));

          // tse_start and tse_stop must be non-null here, because formatting null throws
          // NullPointerException.
          salesInv.setTseTaStart(sdfISO8601.format(rs.getTimestamp(columnIndex++)));
          salesInv.setTseTaEnde(sdfISO8601.format(rs.getTimestamp(columnIndex++)));
          salesInv.setTseTaVorgansart(rs.getString(columnIndex++));
          salesInv.setTseTaSig(rs.getString(columnIndex++));
        }
        salesInvs.add(salesInv);
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        salesInv.setzNr(entry.getValue().getNo());
        salesInv.setzErstellung(this.sdfISO8601.format(entry.getValue().getCreationTs()));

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
}
