package de.mibetix.dsfinvk;

import de.mibetix.dsfinvk.beans.BonRefenzen;
import de.mibetix.dsfinvk.beans.Bonkopf;
import de.mibetix.dsfinvk.beans.BonkopfUst;
import de.mibetix.dsfinvk.beans.BonkopfZahlarten;
import de.mibetix.dsfinvk.beans.Bonpos;
import de.mibetix.dsfinvk.beans.BonposPreisfindung;
import de.mibetix.dsfinvk.beans.BonposUst;
import de.mibetix.dsfinvk.beans.StammAbschluss;
import de.mibetix.dsfinvk.beans.StammKassen;
import de.mibetix.dsfinvk.beans.StammOrte;
import de.mibetix.dsfinvk.beans.StammTse;
import de.mibetix.dsfinvk.beans.StammUst;
import de.mibetix.dsfinvk.beans.TseTransaktionen;
import de.mibetix.dsfinvk.beans.ZGvTyp;
import de.mibetix.dsfinvk.beans.ZWaehrungen;
import de.mibetix.dsfinvk.beans.ZZahlart;
import de.mibetix.dsfinvk.utils.CSVSerializer;

import java.io.BufferedInputStream;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Hex;

/**
 * Builds the export archive for one cash point and period. All master data and closures are read
 * first, then each table is written as its own zip entry in a fixed order.
 */
public class GetDSKFINVExport {
    /**
     * The Z pattern writes the offset without a colon, such as +0100. SimpleDateFormat keeps
     * internal state, so one instance of this class must not be used by several threads at once.
     */
    SimpleDateFormat sdfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
    Vector<BonRefenzen> bonReferences = new Vector<BonRefenzen>();
    HashMap<String, Integer> tseCodeToIdMap = new HashMap<String, Integer>();

    /**
     * Certificate data of one TSE, kept as strings in the base64 or hex form the field names give.
     */
    class TseCert {
        String base64Cert;
        String base64PublicKey;
        String hexSerialNumber;
        String base64SerialNumber;
    }

    public void readData(final ZipOutputStream zip,
                         final Connection c,
                         final Integer tenantNo,
                         final String posCd,
                         final Date fromTs,
                         final Date toTs,
                         String customerSpecificUrl,
                         String dtdFilename,
                         boolean fromMain) throws Exception {


        // Ermitteln der benötigten TSE Daten.
        HashMap<String, TseCert> tseCerts = null;
        // With fromMain the certificate data is built without the connection. Otherwise it is read
        // for tenantNo and posCd.
        if (fromMain) {
            tseCerts = createTseCertData();
        } else {
            tseCerts = createTseCertData(c, tenantNo, posCd);
        }

        // Ermitteln des Steuersatzes
        TreeMap<Date, HashMap<String, StammCoreTax>> taxes = getTaxes(c, tenantNo, posCd);

        // Ermitteln der Stammdaten.

        TreeMap<Date, TreeMap<Date, StammCoreDaten>> stamm = new TreeMap<Date, TreeMap<Date, StammCoreDaten>>();
        // Each step receives the map and returns it, so a later step sees what earlier ones added.
        // The outer key is the day; the inner key is the ts of one master data record.
        stamm = getCashPointSiData(c, stamm, tenantNo, posCd, fromTs, toTs, tseCerts);
        stamm = getCashPointPiData(c, stamm, tenantNo, posCd, fromTs, toTs, tseCerts);
        stamm = getCashPointPaymentsData(c, stamm, tenantNo, posCd, fromTs, toTs, tseCerts);

        // Ermitteln der Tagesabschlussinformationen
        final TreeMap<Date, StammCoreAbschluss> closures = createClosings(stamm, taxes);


        // Resources are looked up on the classpath below customerSpecificUrl, but the zip entry
        // gets only the file name. If a resource is missing, getResourceAsStream returns null and
        // the copy fails after the entry has already been opened.
        String indexURL = customerSpecificUrl + "/index.xml";
        zip.putNextEntry(new ZipEntry("index.xml"));
        BufferedInputStream in = new BufferedInputStream(getClass().getResourceAsStream(indexURL));
        byte[] dataBuffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
            zip.write(dataBuffer, 0, bytesRead);
        }
        zip.closeEntry();
        in.close();

        String dndURL = customerSpecificUrl + "/" + dtdFilename;
        zip.putNextEntry(new ZipEntry(dtdFilename));
        in = new BufferedInputStream(getClass().getResourceAsStream(dndURL));
        dataBuffer = new byte[1024];
        bytesRead = -1;
        while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
            zip.write(dataBuffer, 0, bytesRead);
        }
        zip.closeEntry();
        in.close();

        // Schreiben  der Kassa
        Vector<StammKassen> pos = getPos(c, tenantNo, posCd, closures, fromTs, toTs);
        // Fields are separated by ";". getBytes uses the platform default charset.
        CSVSerializer csvSerializer = new CSVSerializer();
        String csv = csvSerializer.toCSV(";", pos.toArray(), StammKassen.getSortTable(), StammKassen.provideFormatList());
        zip.putNextEntry(new ZipEntry("cashregister.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Schreiben  der TSE
        Vector<StammTse> tse = getTse(c, tenantNo, posCd, closures, fromTs, toTs);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", tse.toArray(), StammTse.getSortTable(), StammTse.provideFormatList());
        zip.putNextEntry(new ZipEntry("tse.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Schreiben  der Orte
        Vector<StammOrte> loc = getLoc(c, tenantNo, posCd, closures, fromTs, toTs);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", loc.toArray(), StammOrte.getSortTable(), StammOrte.provideFormatList());
        zip.putNextEntry(new ZipEntry("location.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();


        // Bonkopf
        Vector<Bonkopf> bonKopf = getBonkopf(c, tenantNo, posCd, fromTs, toTs, closures);
        bonKopf = getBonkopfPurchase(c, tenantNo, posCd, fromTs, toTs, bonKopf, closures);
        bonKopf = getBonkopfPay(c, tenantNo, posCd, fromTs, toTs, bonKopf, closures);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", bonKopf.toArray(), Bonkopf.getSortTable(), Bonkopf.provideFormatList());
        zip.putNextEntry(new ZipEntry("transactions.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // BonkopfUst
        Vector<BonkopfUst> bonKopfUst = getBonkopfUst(c, tenantNo, posCd, fromTs, toTs, closures);
        bonKopfUst = getBonkopfUstPurchase(c, tenantNo, posCd, fromTs, toTs, bonKopfUst, closures);
        bonKopfUst = getBonkopfUstPay(c, tenantNo, posCd, fromTs, toTs, bonKopfUst, closures);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", bonKopfUst.toArray(), BonkopfUst.getSortTable(), BonkopfUst.provideFormatList());
        zip.putNextEntry(new ZipEntry("transactions_vat.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // BonkopfZahlarten
        Vector<BonkopfZahlarten> bonKopfZahlarten = getBonkopfZahlarten(c, tenantNo, posCd, fromTs, toTs, closures);
        bonKopfZahlarten = getBonkopfZahlartenPurchase(c, tenantNo, posCd, fromTs, toTs, bonKopfZahlarten, closures);
        bonKopfZahlarten = getBonkopfZahlartenPay(c, tenantNo, posCd, fromTs, toTs, bonKopfZahlarten, closures);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", bonKopfZahlarten.toArray(), BonkopfZahlarten.getSortTable(), BonkopfZahlarten.provideFormatList());
        zip.putNextEntry(new ZipEntry("datapayment.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // TseTransaktionen
        Vector<TseTransaktionen> tseTransaktionen = getTseTransaktionen(c, tenantNo, posCd, fromTs, toTs, closures);
        tseTransaktionen = getTseTransaktionenPurchase(c, tenantNo, posCd, fromTs, toTs, tseTransaktionen, closures);
        tseTransaktionen = getTseTransaktionenPay(c, tenantNo, posCd, fromTs, toTs, tseTransaktionen, closures);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", tseTransaktionen.toArray(), TseTransaktionen.getSortTable(), TseTransaktionen.provideFormatList());
        zip.putNextEntry(new ZipEntry("transactions_tse.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Bonpos
        Vector<Bonpos> bonpos = getBonpos(c, tenantNo, posCd, fromTs, toTs, closures);

        // Virtuelle Gutscheine
        bonpos = getBonposVirtualVoucher(c, tenantNo, posCd, fromTs, toTs, bonpos, closures);

        // Einkäufe
        bonpos = getBonposPurchase(c, tenantNo, posCd, fromTs, toTs, bonpos, closures);
        // Zahlungen
        bonpos = getBonposPay(c, tenantNo, posCd, fromTs, toTs, bonpos, closures);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", bonpos.toArray(), Bonpos.getSortTable(), Bonpos.provideFormatList());
        zip.putNextEntry(new ZipEntry("lines.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Bonpospreisfindung
        Vector<BonposPreisfindung> bonposPreisfindung = getBonposPreisfindung(c, tenantNo, posCd, fromTs, toTs, closures);
        csv = csvSerializer.toCSV(";", bonposPreisfindung.toArray(), BonposPreisfindung.getSortTable(), BonposPreisfindung.provideFormatList());
        zip.putNextEntry(new ZipEntry("itemamounts.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // BonposUst
        Vector<BonposUst> bonposUst = getBonposUst(c, tenantNo, posCd, fromTs, toTs, closures);
        bonposUst = getBonposUstPurchase(c, tenantNo, posCd, fromTs, toTs, bonposUst, closures);
        bonposUst = getBonposUstPay(c, tenantNo, posCd, fromTs, toTs, bonposUst, closures);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", bonposUst.toArray(), BonposUst.getSortTable(), BonposUst.provideFormatList());
        zip.putNextEntry(new ZipEntry("lines_vat.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Geschaeftsvorfaelle
        Vector<ZGvTyp> zgvTypesClosing = getZGvType(c, tenantNo, posCd, closures, fromTs, toTs);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", zgvTypesClosing.toArray(), ZGvTyp.getSortTable(), ZGvTyp.provideFormatList());
        zip.putNextEntry(new ZipEntry("businesscases.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Zahlarten
        Vector<ZZahlart> zZahlarten = getZZahlart(c, tenantNo, posCd, closures, fromTs, toTs);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", zZahlarten.toArray(), ZZahlart.getSortTable(), ZZahlart.provideFormatList());
        zip.putNextEntry(new ZipEntry("payment.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Währungen
        Vector<ZWaehrungen> zcurrency = getZWaehrungen(c, tenantNo, posCd, closures, fromTs, toTs);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", zcurrency.toArray(), ZWaehrungen.getSortTable(), ZWaehrungen.provideFormatList());
        zip.putNextEntry(new ZipEntry("cash_per_currency.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Tagesabschluesse
        Vector<StammAbschluss> cashpointClosing = getAbschluesse(c, tenantNo, posCd, closures, fromTs, toTs);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", cashpointClosing.toArray(), StammAbschluss.getSortTable(), StammAbschluss.provideFormatList());
        zip.putNextEntry(new ZipEntry("cashpoint_closing.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Steuer
        Vector<StammUst> usts = getUsts(c, tenantNo, posCd, closures, fromTs, toTs);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", usts.toArray(), StammUst.getSortTable(), StammUst.provideFormatList());
        zip.putNextEntry(new ZipEntry("vat.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Referenzen
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", bonReferences.toArray(), BonRefenzen.getSortTable(), BonRefenzen.provideFormatList());
        zip.putNextEntry(new ZipEntry("references.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // These entries are written with no content, so the archive holds these file names even
        // though they have no rows.
        byte[] leer = new byte[0];
        zip.putNextEntry(new ZipEntry("slaves.csv"));
        zip.write(leer);
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("pa.csv"));
        zip.write(leer);
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("subitems.csv"));
        zip.write(leer);
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry("allocation_groups.csv"));
        zip.write(leer);
        zip.closeEntry();




    }

    /**
     * Creates one closure per master data record. Closures are numbered 1, 2, 3, ... across all
     * days in ascending key order. Every closure except the last of its day takes the booking ts
     * of the next record of the same day as its creation ts. The last one takes 00:00 of its day
     * key. Example: records at 08:00 (booked 08:05) and 12:00 (booked 12:10) give creation ts
     * 12:10 for the first closure and 00:00 of that day for the second.
     */
    private TreeMap<Date, StammCoreAbschluss> createClosings(TreeMap<Date, TreeMap<Date, StammCoreDaten>> stamm,
                                                             TreeMap<Date, HashMap<String, StammCoreTax>> taxes) {
        long cnt = 1L;
        TreeMap<Date, StammCoreAbschluss> closures = new TreeMap<Date, StammCoreAbschluss>();
        // Closures erzeugen.
        Calendar c = Calendar.getInstance();
        for (Date day : stamm.keySet()) {
            StammCoreAbschluss closure = null;
            TreeMap<Date, StammCoreDaten> dayData = stamm.get(day);
            StammCoreAbschluss lastClosure = null;
            for (Date ts : dayData.keySet()) {
                StammCoreDaten scd = dayData.get(ts);
                closure = new StammCoreAbschluss();
                closure.setCore(scd);
                closure.setNo(cnt);
                cnt++;

                if (lastClosure != null) {
                    lastClosure.setCreationTs((scd.getBookingTs()));
                }

                // Keyed by record ts. If the same ts occurs under two days, the later closure
                // replaces the earlier one, and the earlier number stays unused.
                closures.put(ts, closure);
                lastClosure = closure;
            }
            if (lastClosure != null) {
                c.setTime(day);
                // Midnight is taken in the default time zone of Calendar.getInstance().
                c.set(Calendar.HOUR_OF_DAY, (short) 0);
                c.set(Calendar.MINUTE, (short) 0);
                c.set(Calendar.SECOND, (short) 0);
                c.set(Calendar.MILLISECOND, 0);
                lastClosure.setCreationTs((c.getTime()));
            }

        }
        // Tax-Set zu jedem tag ermitteln. Die Steuersätze wirken jeweils bis zum Gültigkeitsdatum.
        for (Date clTs : closures.keySet()) {

            StammCoreAbschluss cl = closures.get(clTs);
            // Alle Steuersätze ermitteln die für tag gelten.
            NavigableMap<Date, HashMap<String, StammCoreTax>> tList = taxes.headMap(cl.getCreationTs(), true);
            HashMap<String, StammCoreTax> newTaxList = new HashMap<String, StammCoreTax>();
            // headMap includes tax sets keyed exactly at the creation ts. Keys are walked in
            // ascending order, so a later set overrides an earlier one for the same code. A code
            // whose validTo is not after the key of its own set is removed. A code absent from a
            // later set keeps its earlier entry. Example: code A in set T1 without validTo, and in
            // set T2 with validTo equal to T2, is missing for closures created at or after T2.
            for (Date ts : tList.keySet()) {
                HashMap<String, StammCoreTax> l = tList.get(ts);
                for (String taxCd : l.keySet()) {
                    StammCoreTax sct = l.get(taxCd);
                    if (sct.getValidTo() != null) {
                        if (sct.getValidTo().after(ts)) {
                            // Steuersatz gilt.
                            newTaxList.put(taxCd, sct);
                        } else {
                            // Steuersatz nicht mehr gültig.
                            newTaxList.remove(taxCd);
                        }
                    } else {
                        // Bis auf weiteres gültig
                        newTaxList.put(taxCd, sct);
                    }
                }
            }
            // Every closure gets its own map, built fresh from the tax sets.
            cl.setTaxes(newTaxList);
        }
        return closures;
    }

    private Vector<StammKassen> getPos(Connection c,
                                       final Integer tenantNo,
                                       final String posCd,
                                       final TreeMap<Date, StammCoreAbschluss> closures,
                                       final Date fromTs,
                                       final Date toTs)
            {
        Vector<StammKassen>pos = new Vector<StammKassen>();

        // tailMap includes fromTs, and the loop stops at the first key after toTs, so both ends
        // are inclusive. The keys are record ts, not creation ts. One row is written per closure,
        // even one without TSE or location data.
        SortedMap<Date, StammCoreAbschluss> relevantClosures = closures.tailMap(fromTs);
        for (Date day:relevantClosures.keySet()) {
            if (day.after(toTs)) {
                break;
            }
            StammCoreAbschluss closure = closures.get(day);
            StammKassen sk = new StammKassen();

            sk.setzErstellung(sdfISO8601.format(closure.getCreationTs()));
            sk.setzKasseId(posCd);
            sk.setzNr(closure.getNo());
            // The currency is looked up once for every closure in range.
            sk.setKasseBasiswaehCode(getCurrencyCd(c, tenantNo, posCd));
            sk.setKasseSeriennr(posCd);
            pos.add(sk);
        }

        return pos;

    }


    /**
     * Same range rule as getPos. Rows are written only for closures that have core data with a
     * TSE.
     */
    private Vector<StammTse> getTse(Connection c,
                                   final Integer tenantNo,
                                   final String posCd,
                                   final TreeMap<Date, StammCoreAbschluss> closures,
                                   final Date fromTs,
                                   final Date toTs) throws Exception
    {
        Vector<StammTse>tses = new Vector<StammTse>();

        SortedMap<Date, StammCoreAbschluss> relevantClosures = closures.tailMap(fromTs);
        for (Date day:relevantClosures.keySet()) {
            if (day.after(toTs)) {
                break;
            }
            StammCoreAbschluss closure = closures.get(day);
            if (closure.getCore() != null && closure.getCore().getTse() != null) {
                StammCoreTse coreTse = closure.getCore().getTse();
                StammTse st = new StammTse();

                st.setzErstellung(sdfISO8601.format(closure.getCreationTs()));
                st.setzKasseId(posCd);
                st.setzNr(closure.getNo());
                // Null when the TSE id is not a key of tseCodeToIdMap.
                st.setTseId(tseCodeToIdMap.get(coreTse.getTseId()));
                st.setTsePdEncoding("UTF-8");
                st.setTsePublicKey(coreTse.getPublicKey());
                if (coreTse.getSerialNumber() != null) {
                    // The serial is stored as base64url and written as lowercase hex. Input that
                    // is not valid base64url throws IllegalArgumentException.
                    st.setTseSerial(Hex.encodeHexString(Base64.getUrlDecoder().decode(coreTse.getSerialNumber())));
                }
                st.setTseSigAlgo(coreTse.getSignatureAlgorithm());
                st.setTseZeitformat(coreTse.getLogTimeFormat());
                // Zertifikat auf bis zu drei Felder mit je 1000 Zeichen aufteilen
                if (coreTse.getBase64Cert() != null) {
                    String cert = coreTse.getBase64Cert();
                    // The certificate is cut into chunks of at most 1000 characters. Example: 2500
                    // characters give 1000, 1000 and 500; exactly 1000 fills only the first field.
                    // After a chunk is taken, cert holds the rest, and endIndex is the length of
                    // that chunk. The next check is true only if text remains. If a block is
                    // skipped, endIndex equals the length of cert, so every later check is false.
                    int endIndex = cert.length();
                    if (endIndex > 1000) {
                        endIndex = 1000;
                    }
                    st.setTseZertifikatI(cert.substring(0, endIndex));
                    if (endIndex < cert.length()) {
                        cert = cert.substring(endIndex);
                        endIndex = cert.length();
                        if (endIndex > 1000) {
                            endIndex = 1000;
                        }

                        st.setTseZertifikatII(cert.substring(0, endIndex));
                    }
                    if (endIndex < cert.length()) {
                        cert = cert.substring(endIndex);
                        endIndex = cert.length();
                        if (endIndex > 1000) {
                            endIndex = 1000;
                        }
                        st.setTseZertifikatIII(cert.substring(0, endIndex));
                    }
                    if (endIndex < cert.length()) {
                        // More than 3000 characters throws, which ends the whole readData run.
                        throw new Exception("Certificate too long for fields");

                    }
                }
                tses.add(st);
            }

        }

        return tses;


    }

    /**
     * Same range rule as getPos. Rows are written only for closures that have core data with a
     * location.
     */
    private Vector<StammOrte> getLoc(Connection c,
                                    final Integer tenantNo,
                                    final String posCd,
                                    final TreeMap<Date, StammCoreAbschluss> closures,
                                    final Date fromTs,
                                    final Date toTs)
                     {
        Vector<StammOrte>orte = new Vector<StammOrte>();

        SortedMap<Date, StammCoreAbschluss> relevantClosures = closures.tailMap(fromTs);
        for (Date day:relevantClosures.keySet()) {
            if (day.after(toTs)) {
                break;
            }
            StammCoreAbschluss closure = closures.get(day);
            if (closure.getCore() != null && closure.getCore().getLoc() != null) {
                StammCoreLoc coreLoc = closure.getCore().getLoc();
                StammOrte st = new StammOrte();

                st.setzErstellung(sdfISO8601.format(closure.getCreationTs()));
                st.setzKasseId(posCd);
                st.setzNr(closure.getNo());
                st.setLocName(coreLoc.getName());
                st.setLocLand(coreLoc.getCountryCd());
                st.setLocOrt(coreLoc.getCity());
                st.setLocPlz(coreLoc.getPlz());
                st.setLocStrasse(coreLoc.getStreet());
                st.setLocUstid(coreLoc.getTaxId());
                orte.add(st);
            }

        }

        return orte;


    }


}
