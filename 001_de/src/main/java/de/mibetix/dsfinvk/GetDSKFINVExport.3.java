package de.mibetix.dsfinvk;

import de.mibetix.dsfinvk.beans.StammAbschluss;
import de.mibetix.dsfinvk.beans.StammUst;
import de.mibetix.dsfinvk.beans.ZGvTyp;
import de.mibetix.dsfinvk.beans.ZWaehrungen;
import de.mibetix.dsfinvk.beans.ZZahlart;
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
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class GetDSKFINVExport {

  
  /**
   * SimpleDateFormat keeps internal state, so this one formatter is shared by every export method
   * of the instance and must not be used from several threads at once. The Z pattern writes the
   * offset without a colon, e.g. +0100.
   */
  SimpleDateFormat sdfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
  /**
   * Maps each TSE id to a running number in first-seen order: the first id gets 1, the next new
   * one 2. The counter lives on the instance, so ids stay stable across all the loaders called on
   * it.
   */
  HashMap<String, Integer> tseCodeToIdMap = new HashMap<>();
  int tseIdCnt = 1;

  class TseCert {
    String base64Cert;
    String base64PublicKey;
    String hexSerialNumber;
    String base64SerialNumber;
  }

  /**
   * Emits one row per closure, business case type and tax key. A closure without business cases
   * adds nothing.
   */
  private Vector<ZGvTyp> getZGvType(Connection c, Integer tenantNo, String posCd, TreeMap<Date, StammCoreAbschluss> closures, Date fromTs, Date toTs) {
    Vector<ZGvTyp> types = new Vector<ZGvTyp>();
    // tailMap includes fromTs itself, and the ascending loop stops at the first key after toTs.
    // Together they select closures keyed from fromTs to toTs, both ends inclusive.
    SortedMap<Date, StammCoreAbschluss> relevantClosures = closures.tailMap(fromTs);

    for (Date day : relevantClosures.keySet()) {
      if (day.after(toTs)) {
        break;
      }
      StammCoreAbschluss closure = closures.get(day);
      if (closure.getBusinessCases()!= null){
      	for (String bcType:closure.getBusinessCases().keySet()){
      		ZGvTyp st = new ZGvTyp();
      		HashMap<Integer, StammCoreAbschluss.BusinessCase> vHm = closure.getBusinessCases().get(bcType);
      		for (Integer i: vHm.keySet()){
      			StammCoreAbschluss.BusinessCase bc = vHm.get(i);
      			st = new ZGvTyp();
      			st.setzErstellung(sdfISO8601.format(closure.getCreationTs())); 
            st.setzKasseId(posCd);
            st.setzNr(closure.getNo());
            st.setGvTyp(bcType);
            // The integer tax key is written as its decimal string, e.g. 2 becomes "2".
            st.setUstSchluessel(""+i);
            st.setzUmsBrutto(bc.inclVat);
            st.setzUmsNetto(bc.exlVat);
            st.setzUst(bc.vat);
            types.add(st);
      		}
      	}	      
      }
    }

    return types;
  }

  private Vector<ZWaehrungen> getZWaehrungen(Connection c, Integer tenantNo, String posCd, TreeMap<Date, StammCoreAbschluss> closures, Date fromTs, Date toTs) {
    Vector<ZWaehrungen> waehrungen = new Vector<>();
    SortedMap<Date, StammCoreAbschluss> relevantClosures = closures.tailMap(fromTs);

    for (Date day : relevantClosures.keySet()) {
      if (day.after(toTs)) {
        break;
      }
      StammCoreAbschluss closure = closures.get(day);
      if (closure.getCashPerCurrency() != null) {
        for (String type : closure.getCashPerCurrency().keySet()) {
          ZWaehrungen st = new ZWaehrungen();
          Double value = closure.getCashPerCurrency().get(type);
      	  st.setzErstellung(sdfISO8601.format(closure.getCreationTs()));
      	  st.setzKasseId(posCd);
          st.setzNr(closure.getNo());
          st.setZahlartWaeh(type);
          st.setZahlartBetragWaeh(value);
          waehrungen.add(st);
        }
      }

    }

    return waehrungen;
  }

  private Vector<ZZahlart> getZZahlart(Connection c, Integer tenantNo, String posCd, TreeMap<Date, StammCoreAbschluss> closures, Date fromTs, Date toTs) {
    Vector<ZZahlart> zahlart = new Vector<>();
    SortedMap<Date, StammCoreAbschluss> relevantClosures = closures.tailMap(fromTs);

    for (Date day : relevantClosures.keySet()) {
      if (day.after(toTs)) {
        break;
      }
      StammCoreAbschluss closure = closures.get(day);
      if (closure.getPaymentPerType() != null) {
        for (String type : closure.getPaymentPerType().keySet()) {
          ZZahlart st = new ZZahlart();
          Double value = closure.getPaymentPerType().get(type);
          
          st.setzErstellung(sdfISO8601.format(closure.getCreationTs()));
          st.setzKasseId(posCd);
          st.setzNr(closure.getNo());
          st.setZahlartTyp(type);
          st.setzZahlartBetrag(value);
          zahlart.add(st);
        }
      }

    }

    return zahlart;
  }

  private Vector<StammUst> getUsts(Connection c, Integer tenantNo, String posCd, TreeMap<Date, StammCoreAbschluss> closures, Date fromTs, Date toTs) {
    Vector<StammUst> abschluesse = new Vector<>();
    SortedMap<Date, StammCoreAbschluss> relevantClosures = closures.tailMap(fromTs);

    for (Date day : relevantClosures.keySet()) {
      if (day.after(toTs)) {
        break;
      }
      StammCoreAbschluss closure = closures.get(day);
      if (closure.getTaxes() != null) {
        HashMap<String, StammCoreTax> taxList = closure.getTaxes();

        for (String key : taxList.keySet()) {
        	StammCoreTax ct = taxList.get(key);
        	StammUst st = new StammUst();
	        st.setzErstellung(sdfISO8601.format(closure.getCreationTs()));
	        st.setzKasseId(posCd);
	        st.setzNr(closure.getNo());
	        st.setUstSchluessel(ct.getUstId());
	        st.setUstBeschr(ct.getTaxNm());
	        st.setUstSatz(ct.getTaxRatePercent());
	        abschluesse.add(st);
        }
      }
    }

    return abschluesse;
  }

  private Vector<StammAbschluss> getAbschluesse(Connection c, Integer tenantNo, String posCd, TreeMap<Date, StammCoreAbschluss> closures, Date fromTs, Date toTs) {
    Vector<StammAbschluss> abschluesse = new Vector<>();
    SortedMap<Date, StammCoreAbschluss> relevantClosures = closures.tailMap(fromTs);

    for (Date day : relevantClosures.keySet()) {
      if (day.after(toTs)) {
        break;
      }
      StammCoreAbschluss closure = closures.get(day);
      // A closure without core location data is left out of this export entirely, not written with
      // empty fields.
      if (closure.getCore() != null && closure.getCore().getLoc() != null) {
      	StammCoreLoc coreLoc = closure.getCore().getLoc();
        StammAbschluss st = new StammAbschluss();
        st.setzErstellung(sdfISO8601.format(closure.getCreationTs()));
        st.setzKasseId(posCd);
        st.setzNr(closure.getNo());
        st.setLand(coreLoc.getCountryCd());
        st.setName(coreLoc.getName());
        st.setOrt(coreLoc.getCity());
        st.setPlz(coreLoc.getPlz());
        st.setStnr(coreLoc.getTaxId());
        st.setStrasse(coreLoc.getStreet());
        st.setUstid(coreLoc.getVatId());
        st.setzStartId(closure.getFirstId());
        st.setzEndId(closure.getLastId());
        st.setzSeBarZahlungen(closure.getCashPayments());
        st.setzSeZahlungen(closure.getAllPayments());

        abschluesse.add(st);
      }
    }

    return abschluesse;
  }

  /**
   * Fills data as day -> (effective-from time -> location/TSE state) and returns the same map.
   * Only toTs bounds the query, so the state in effect is known before the requested range starts.
   */
  private TreeMap<Date, TreeMap<Date, StammCoreDaten>> getCashPointSiData(Connection c, TreeMap<Date, TreeMap<Date, StammCoreDaten>> data, Integer tenantNo, String posCd, Date fromTs, Date toTs, HashMap<String, TseCert> tseCerts) {

    // one row per day and combination of location and TSE data, with the latest invoice time
    String sql = "select cast(si.sales_inv_ts as DATE) ";
    sql += ",si.pos_cd ";
    sql += ", si.bu_nm_1 ";
    sql += ", si.bu_street ";
    sql += ", si.bu_postal_cd ";
    sql += ", si.bu_city ";
    sql += ", si.bu_country_cd ";
    sql += ", si.bu_tax_id,bu_eu_tax_id  ";
    sql += ", sit.tse_serial ";
    sql += ", sit.tse_public_key ";
    sql += ",sit.tse_time_format ";
    sql += ", sit.tse_hash_alg ";
    sql += ", sit.tse_pos_id  ";
    sql += ",max(si.sales_inv_ts) ";

    sql += "from sales_invs si ";

    sql += "left join sales_inv_transactions sit ";
    sql += "on si.tenant_no = sit.tenant_no  ";
    sql += "AND si.pos_cd = sit.pos_cd ";
    sql += "AND si.sales_inv_id = sit.sales_inv_id ";

    sql += "left join sales_inv_tax_totals sitt ";
    sql += "on si.tenant_no = sitt.tenant_no  ";
    sql += "AND si.pos_cd = sitt.pos_cd ";
    sql += "AND si.sales_inv_id = sitt.sales_inv_id ";
    sql += "WHERE ";
    sql += " si.tenant_no = ? ";
    sql += " AND si.pos_cd = ? ";
    sql += " AND si.sales_inv_ts  <= ? ";
    sql += "GROUP BY  ";
    sql += "cast(si.sales_inv_ts as DATE) ";
    sql += ", si.pos_cd ";
    sql += ", si.bu_nm_1 ";
    sql += ", si.bu_street ";
    sql += ", si.bu_postal_cd ";
    sql += ", si.bu_city ";
    sql += ", si.bu_country_cd ";
    sql += ", si.bu_tax_id,bu_eu_tax_id  ";
    sql += ", sit.tse_serial ";
    sql += ", sit.tse_public_key ";
    sql += ",sit.tse_time_format ";
    sql += ", sit.tse_hash_alg ";
    sql += ", sit.tse_pos_id  ";
    // Ascending order per day and time matters. floorEntry below can only compare a row against
    // entries from rows already read.
    sql += " ORDER BY cast(si.sales_inv_ts as DATE) ASC, si.pos_cd ASC, max(si.sales_inv_ts) ASC";

    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = c.prepareStatement(sql);
      int qp = 1;
      ps.setInt(qp++, tenantNo);
      ps.setString(qp++, posCd);
      // The single upper bound is inclusive, so invoices stamped exactly at toTs are included.
      ps.setTimestamp(qp++, new Timestamp(toTs.getTime()));
      rs = ps.executeQuery();
      Date dt;
      StammCoreTse tse = null;
      StammCoreLoc loc = null;
      StammCorePos pos = null;
      TreeMap<Date, StammCoreDaten> dayTimes = null;
      while (rs.next()) {
        // Column reads must stay in the same order as the select list. bu_eu_tax_id is the ninth
        // column and goes to the VAT id.
        int columnIndex = 1;
        StammCoreDaten coreDaten = new StammCoreDaten();

        // The DATE cast yields midnight of the invoice day, which serves as the outer key.
        dt = rs.getTimestamp(columnIndex++);
        coreDaten.setPosCd(rs.getString(columnIndex++));
        loc = new StammCoreLoc();
        loc.setName(rs.getString(columnIndex++));
        loc.setStreet(rs.getString(columnIndex++));
        loc.setPlz(rs.getString(columnIndex++));
        loc.setCity(rs.getString(columnIndex++));
        loc.setCountryCd(rs.getString(columnIndex++));
        loc.setTaxId(rs.getString(columnIndex++));
        loc.setVatId(rs.getString(columnIndex++));
        coreDaten.setLoc(loc);
        tse = new StammCoreTse();
        tse.setSerialNumber(rs.getString(columnIndex++));
        tse.setPublicKey(rs.getString(columnIndex++));
        tse.setLogTimeFormat(rs.getString(columnIndex++));
        tse.setSignatureAlgorithm(rs.getString(columnIndex++));
        tse.setTseId(rs.getString(columnIndex++));
        tse.setBase64Cert(this.getCert(tse.getPublicKey(), tseCerts));
        if (!tseCodeToIdMap.containsKey(tse.getTseId())) {
            tseCodeToIdMap.put(tse.getTseId(), tseIdCnt++);
          }
        // With the left join, invoices without a transaction row have a null serial. The entry
        // then carries no TSE.
        if (tse.getSerialNumber() != null) {
        	coreDaten.setTse(tse);
        }
        coreDaten.setBookingTs(rs.getTimestamp(columnIndex++));
        dayTimes = data.get(dt);
        if (dayTimes == null) {
          dayTimes = new TreeMap<>();
          data.put(dt, dayTimes);
        }
        // a new entry is only added when location or TSE data differ from the entry in effect
        Map.Entry<Date, StammCoreDaten> lastEntry = dayTimes.floorEntry(coreDaten.getBookingTs());
        if (lastEntry == null) {
          dayTimes.put(dt, coreDaten);
        } else {
          StammCoreDaten lastCore = lastEntry.getValue();
          // A copy is taken so the entry already in the map keeps its own state. Only the parts
          // that differ are replaced.
          StammCoreDaten newCore = new StammCoreDaten(lastCore);
          boolean foundDiff = false;
          // Differences are detected through the hash codes only. Equal hashes count as unchanged,
          // and no entry is added.
          if (newCore.hashCodeLoc() != coreDaten.hashCodeLoc()) {
            foundDiff = true;
            newCore.setLoc(coreDaten.getLoc());
          }
          if (newCore.hashCodeTse() != coreDaten.hashCodeTse()) {
            foundDiff = true;
            newCore.setTse(coreDaten.getTse());
          }
          if (foundDiff) {
            // The changed state is keyed by its booking time. It applies from that moment until
            // the next change that day.
            newCore.setBookingTs(coreDaten.getBookingTs());
            dayTimes.put(newCore.getBookingTs(), newCore);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }finally{
        close(ps);
        close(rs);        
    }

    return data;
  }

  /**
   * Same day/time layout as the sales data but with TSE state only, no location. Results go into
   * the caller's map, so both sources can share day entries.
   */
  private TreeMap<Date, TreeMap<Date, StammCoreDaten>> getCashPointPiData(Connection c, TreeMap<Date, TreeMap<Date, StammCoreDaten>> data, Integer tenantNo, String posCd, Date fromTs, Date toTs, HashMap<String, TseCert> tseCerts)  {
    String sql = "select cast(si.purchase_inv_create_ts as DATE) ";
    sql += ",si.pos_cd ";
    sql += ", sit.tse_serial ";
    sql += ", sit.tse_public_key ";
    sql += ",sit.tse_time_format ";
    sql += ", sit.tse_hash_alg ";
    sql += ", sit.tse_pos_id  ";
    sql += ",max(si.purchase_inv_create_ts) ";
    sql += "from purchase_invs si ";
    sql += "left join purchase_inv_transactions sit ";
    sql += "on si.tenant_no = sit.tenant_no  ";
    sql += "AND si.pos_cd = sit.pos_cd ";
    sql += "AND si.purchase_inv_id = sit.purchase_inv_id ";
    sql += "WHERE ";
    sql += " si.tenant_no =? ";
    sql += " AND si.pos_cd =? ";
    sql += " AND si.purchase_inv_create_ts  <= ?  ";
    sql += "GROUP BY  ";
    sql += "cast(si.purchase_inv_create_ts as DATE) ";
    sql += ", si.pos_cd ";
    sql += ", sit.tse_serial ";
    sql += ", sit.tse_public_key ";
    sql += ",sit.tse_time_format ";
    sql += ", sit.tse_hash_alg ";
    // This query has no ORDER BY, so rows arrive in the order the database returns them. The
    // floorEntry comparison below depends on that order.
    sql += ", sit.tse_pos_id  ";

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
      Date dt;
      TreeMap<Date, StammCoreDaten> dayTimes = null;
      while (rs.next()) {
        int columnIndex = 1;
        StammCoreDaten salesInv = new StammCoreDaten();
        dt = rs.getTimestamp(columnIndex++);
        salesInv.setPosCd(rs.getString(columnIndex++));

        tse = new StammCoreTse();
        tse.setSerialNumber(rs.getString(columnIndex++));
        tse.setPublicKey(rs.getString(columnIndex++));
        tse.setLogTimeFormat(rs.getString(columnIndex++));
        tse.setSignatureAlgorithm(rs.getString(columnIndex++));
        tse.setTseId(rs.getString(columnIndex++));
        tse.setBase64Cert(this.getCert(tse.getPublicKey(), tseCerts));
        if (tse.getSerialNumber() != null) {
          // Here a TSE id gets a running number only when serial and id are both present.
          if (tse.getTseId() != null) {
            if (!tseCodeToIdMap.containsKey(tse.getTseId())) {
              tseCodeToIdMap.put(tse.getTseId(), tseIdCnt++);
            }
          }
          salesInv.setTse(tse);
        }
        salesInv.setBookingTs(rs.getTimestamp(columnIndex++));
        dayTimes = data.get(dt);
        if (dayTimes == null) {
          dayTimes = new TreeMap<>();
          data.put(dt, dayTimes);
        }
        Map.Entry<Date, StammCoreDaten> lastEntry = dayTimes.floorEntry(salesInv.getBookingTs());
        if (lastEntry == null) {
          // As in the sales data, the first row of a day sits under the day's midnight.
          dayTimes.put(dt, salesInv);
        } else {
          StammCoreDaten lastCore = lastEntry.getValue();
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
    } catch (SQLException e) {
      e.printStackTrace();
    }finally{
        close(ps);
        close(rs);        
    }

    return data;
  }

}
