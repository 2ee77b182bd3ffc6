/*
 * Exports one register's sales invoices, purchase invoices and payments not tied to an invoice,
 * together with their TSE signing data, from a relational database into a zip of
 * semicolon-separated tables. readData drives the run. It loads certificate data and tax rates,
 * builds per-day master data snapshots from all three record kinds, and turns each snapshot into a
 * numbered closure. It then writes two classpath resources and one CSV per table. The receipt
 * readers query a half-open [fromTs, toTs) window and attach every row to the closure that
 * floorEntry finds for its timestamp, and several of them also add totals, receipt ids and
 * references to those closures and to the shared bonReferences list. So the closure-level files
 * must be written after those readers, and the TSE id map filled while reading master data must
 * exist before the transaction tables are read.
 */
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
import de.mibetix.dsfinvk.beans.UmsatzSteuerSchluessel;
import de.mibetix.dsfinvk.beans.ZGvTyp;
import de.mibetix.dsfinvk.beans.ZWaehrungen;
import de.mibetix.dsfinvk.beans.ZZahlart;
import de.mibetix.dsfinvk.utils.CSVSerializer;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.ECPointUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;

/**
 * Builds the DSFinV-K export: sets up the database connection, creates the zip
 * output and loads the TSE certificate data.
 */
public class GetDSKFINVExport {
	private static final String BELEG_SI_KENNUNG = "Inv";
	private static final String BELEG_PI_KENNUNG = "Purch";
	private static final String BELEG_PAY_KENNUNG = "Pay";

	/**
	 * Gives the compact day stamp used twice in the zip file name: four-digit year, two-digit
	 * month and two-digit day with no separators.
	 */
	SimpleDateFormat sdfFileNm = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat sdf = new SimpleDateFormat("DD.MM.YYYY");
	/**
	 * Formats every timestamp written to the CSV files, including receipt start and end, closure
	 * creation times and TSE start and stop, with the numeric zone offset that the Z letter
	 * appends, such as +0100. SimpleDateFormat keeps mutable state, so one instance of this class
	 * must not run exports on several threads at once.
	 */
	SimpleDateFormat sdfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);

	NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);

	DecimalFormat df = (DecimalFormat) nf;

	String taxonomieVersion = "2.3";

	/**
	 * Collects receipt references while getBonkopf, getBonkopfPurchase, getBonkopfZahlarten and
	 * getBonkopfZahlartenPurchase run, and readData writes it as references.csv after all of them.
	 * Nothing in this class clears it, so a second export on the same instance also writes the
	 * references gathered by the first.
	 */
	Vector<BonRefenzen> bonReferences = new Vector<>();


	/**
	 * Gives each tse_pos_id a small numeric id in the order the master data readers first meet it.
	 * getTse and the three TSE transaction readers look ids up here, so the master data must be
	 * read first, and a code never registered yields a null id. Example: codes X, then Y, then X
	 * again give X=1 and Y=2.
	 */
	HashMap<String, Integer> tseCodeToIdMap = new HashMap<>();
	/**
	 * Next id to hand out. It only ever grows, so ids stay distinct within an instance and keep
	 * counting upward across exports run on the same instance.
	 */
	int tseIdCnt = 1;


	/**
	 * Runs one export for a fixed tenant and register over a one-year range, through the overload
	 * that opens its own connection and output file.
	 */
	public static void main(String[] args) {
		GetDSKFINVExport export = new GetDSKFINVExport();

		Integer tenantNo = 771;
		String posCd = "P1";
		Calendar cal = Calendar.getInstance();

		// Months are zero-based, so 0 is January; clear sets the time of day to 00:00.
		cal.clear();
		cal.set(2025, 0, 1);
		Date fromTs = cal.getTime();
		cal.set(2026, 0, 1);
		Date toTs = cal.getTime();

		// Receipt queries treat toTs as exclusive, while the master data queries include it, so a
		// receipt stamped exactly at the upper midnight is left out of the receipt tables.
		export.createZip(tenantNo, posCd, fromTs, toTs);
	}


	/**
	 * Opens the database and a new zip file itself, runs readData with fromMain set, and always
	 * closes the zip in the finally block. Closing is what writes the archive's central directory,
	 * so without it the file would not open as a zip. Any failure is rethrown wrapped in a
	 * RuntimeException, and an IOException raised while closing is dropped.
	 */
	public void createZip(
		Integer tenantNo
		, String posCd
		, Date fromTs
		, Date toTs
		) {

		ZipOutputStream zip = null;
		try {

			// With local set, the database name and host chosen just above are replaced by a local
			// database. The tenant number then still feeds the file name and every query
			// parameter.
			boolean local = true;
			boolean planet11 = false;

			// The production database name ends in the tenant number, so tenant 771 gives a name
			// ending in _771.
			String dbName = "db_pos_planet_production_" + tenantNo;
			String dbIp   = "10.8.9.25";
			if (planet11) {
				dbIp   = "10.8.9.181";
			}

			// local testing
			if (local) {
				dbName = "db_pos_planet_support2";
				dbIp   = "127.0.0.1";
			}

			// Pattern DSKFINV_<tenant>_<register>_<from>-<to>.zip with both day stamps from
			// sdfFileNm, so tenant 771 and register P1 give DSKFINV_771_P1_ followed by the two
			// stamps joined by a dash.
			String fileName = "DSKFINV_" + tenantNo + "_" + posCd + "_" + sdfFileNm.format(fromTs) + "-" + sdfFileNm.format(toTs)+ ".zip";
			System.out.println("Create File: " + fileName);

			// The connection opens before the output file, so a connection failure leaves no empty
			// archive on disk.
			Connection c = connectDB(dbIp, dbName);
			// The folder must exist; otherwise the stream fails and the error reaches the caller.
			File zipTemp = new File("C:\\dev\\PosDsfinvkJWSExporte\\dsfinvk_2_3", fileName);
			// FileOutputStream replaces any existing file of the same name, so running the same
			// tenant, register and range twice overwrites the earlier archive.
			zip = new ZipOutputStream(new FileOutputStream(zipTemp));

			String customerSpecificUrl = "filesv23";
			String dtdFilename = "gdpdu-01-09-2004.dtd";
			// fromMain true makes readData load the certificate from the local PEM file instead of
			// the pos_tse table.
			this.readData(zip, c, tenantNo, posCd, fromTs, toTs, customerSpecificUrl, dtdFilename, true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (IOException e) {
			}
		}
	}
	private static PublicKey getPublicKeyFromBytes(byte[] pubKey, String curveParameter)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(curveParameter);
		KeyFactory kf = KeyFactory.getInstance("ECDSA", new BouncyCastleProvider());
		ECNamedCurveSpec params = new ECNamedCurveSpec(curveParameter, spec.getCurve(), spec.getG(), spec.getN());
		ECPoint point = ECPointUtil.decodePoint(params.getCurve(), pubKey);
		ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(point, params);
		return kf.generatePublic(pubKeySpec);
	}

	/**
	 * Writes into a stream and connection that the caller supplies and owns. This method never
	 * finishes or closes that stream, so the caller must call finish or close on it afterwards to
	 * get a valid archive. Certificates come from the pos_tse table because fromMain is false, and
	 * any exception is rethrown wrapped in a RuntimeException.
	 */
	public void createZip(
		ZipOutputStream zos
		, Connection c
		, Integer tenantNo
		, String posCd
		, Date fromTs
		, Date toTs) {

		ZipOutputStream zip = null;
		try {

			String customerSpecificUrl = "filesv23";
			String dtdFilename = "gdpdu-01-09-2004.dtd";

			this.readData(zos, c, tenantNo, posCd, fromTs, toTs, customerSpecificUrl, dtdFilename, false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * get the base64 encoded cert stored for the given TSE public key.
	 */
	public String getCert(String tsePublicKey, HashMap<String, TseCert> tseCerts) {
		String cert = null;
		// A null key returns null at once without a lookup or a message, so rows without a TSE
		// join leave no trace on stderr.
		if (tsePublicKey != null) {
			try {
				TseCert tseCert = tseCerts.get(tsePublicKey);
				// A key absent from the map is reported on stderr and yields null; the caller then
				// stores that null as the snapshot's certificate, and getTse leaves all three
				// certificate fields unset.
				if (tseCert != null) {
					cert = tseCert.base64Cert;
				} else {
					System.err.println("Cert not found " + tsePublicKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cert;
	}

	/**
	 * Holds one certificate in standard Base64, its public key in URL-safe Base64 and the hex
	 * SHA-256 digest of that key. base64SerialNumber is set only on the row holder in the database
	 * variant of createTseCertData; the objects placed in the maps leave it null.
	 */
	class TseCert {
		String base64Cert;
		String base64PublicKey;
		String hexSerialNumber;
		String base64SerialNumber;
	}

	/**
	 * create the cert data from the TSE entries of the given tenant and POS,
	 * keyed by the stored public key.
	 */
	public HashMap<String, TseCert> createTseCertData(Connection c, Integer tenantNo, String posCd ) {
		HashMap<String, TseCert>  tseCerts = new HashMap<>();

		// Selects every TSE row stored for the tenant and register. Only the certificate and
		// public key columns shape the result; the serial column goes into the row holder and is
		// not used afterwards.
		String sql = "select  ";
		sql += " ps.certificate ";
		sql += ",ps.public_key ";
		sql += ",ps.serial_number ";
		sql += "from pos_tse ps ";
		sql += "WHERE ";
		sql += " ps.tenant_no = ? ";
		sql += " AND ps.pos_cd = ? ";

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = c.prepareStatement(sql);
			int qp = 1;
			ps.setInt(qp++, tenantNo);
			ps.setString(qp++, posCd);
			rs = ps.executeQuery();


			// Each row with a certificate becomes one map entry, and rows with a null certificate
			// are skipped. Two rows with the same stored public key leave only the later row's
			// entry in the map.
			while (rs.next()) {
				int columnIndex = 1;

				TseCert tCert = new TseCert();
				tCert.base64Cert = rs.getString(columnIndex++);
				tCert.base64PublicKey = rs.getString(columnIndex++);
				tCert.base64SerialNumber = rs.getString(columnIndex++);

				// getCert later looks entries up with the tse_public_key text read from the
				// transaction tables, so that text must match pos_tse.public_key character for
				// character; the re-encoded key below is not used as the key.
				if (tCert.base64Cert != null) {

					// Convert
					byte[] data = Base64.getUrlDecoder().decode(tCert.base64Cert);

					// The stored certificate must use the URL-safe Base64 alphabet; text with + or
					// / makes the decoder throw, and any decode or parse failure aborts the whole
					// method with a RuntimeException.
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					CertificateFactory factory = CertificateFactory.getInstance("X.509");
					X509Certificate cert = (X509Certificate) factory.generateCertificate(bais);

					// Use MessageDigest to generate serial number (sha256 of public_key
					// Hex-encoded):
					MessageDigest md = MessageDigest.getInstance("SHA-256");
					TseCert tseCert = new TseCert();
					// The certificate is re-encoded with the standard alphabet for output, while
					// the public key is re-encoded URL-safe with padding, so base64PublicKey may
					// differ in alphabet or padding from the stored map key.
					tseCert.base64Cert = Base64.getEncoder().encodeToString(cert.getEncoded());
					tseCert.base64PublicKey = Base64.getUrlEncoder().encodeToString(cert.getPublicKey().getEncoded());
					// SHA-256 yields 32 bytes, so the hex digest of the encoded public key is
					// always 64 characters long.
					tseCert.hexSerialNumber = Hex.encodeHexString(md.digest(cert.getPublicKey().getEncoded()));

					// use the stored public key as key
					tseCerts.put(tCert.base64PublicKey, tseCert);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Closing a JDBC statement also closes its result set, so the second call usually
			// finds the result set already closed; both helpers tolerate null and swallow errors.
			GetDSKFINVExport.close(ps);
			GetDSKFINVExport.close(rs);
		}

		return tseCerts;
	}
	/**
	 * create the cert data from a local PEM file, keyed by the hex serial number.
	 */
	public HashMap<String, TseCert> createTseCertData(  ) {
		HashMap<String, TseCert>  tseCerts = new HashMap<>();

		try {
			// Convert
			byte[] data = null;
			try {
				// Reads one fixed PEM file. An unreadable file stops the export with a
				// RuntimeException, and since readData calls this first, that happens before any
				// zip entry is written.
				data = Files.readAllBytes(Paths.get("C:/dev/PosDsfinvkJWSExporte/pem/599566557bcfd69b5fc001ca9c7efe6aa806f12be24d58b18ecac0f769e7fd8e_X509.pem"));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			// The X.509 CertificateFactory accepts the PEM text form directly, so no separate
			// Base64 step is needed here, unlike the database variant.
			X509Certificate cert = (X509Certificate) factory.generateCertificate(bais);

			// Use MessageDigest to generate serial number (sha256 of public_key Hex-encoded):
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			TseCert tseCert = new TseCert();
			tseCert.base64Cert = Base64.getEncoder().encodeToString(cert.getEncoded());
			tseCert.base64PublicKey = Base64.getUrlEncoder().encodeToString(cert.getPublicKey().getEncoded());
			// In this variant the map key is this hex digest rather than a stored public key
			// string.
			tseCert.hexSerialNumber = Hex.encodeHexString(md.digest(cert.getPublicKey().getEncoded()));

			// Prints the three derived values to stdout for inspection; they are not written to
			// the archive by this method.
			System.out.println("PKEY " + tseCert.base64PublicKey);
			System.out.println("CERT " + tseCert.base64Cert);
			System.out.println("SNO " + tseCert.hexSerialNumber);

			// use sn as key
			tseCerts.put(tseCert.hexSerialNumber, tseCert);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return tseCerts;
	}

    /**
     * Runs the whole export in a fixed order: certificate data and tax rates, then day snapshots
     * merged from sales, purchases and payments, then numbered closures, then the archive entries.
     * The receipt readers attach each row to a closure and add receipt ids, business-case totals,
     * payment totals, cash per currency and references to the closures and to bonReferences. For
     * that reason businesscases, payment, cash_per_currency, cashpoint_closing and references are
     * written only after those readers. Each zip entry is opened, written and closed before the
     * next, and every exception reaches the caller.
     */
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
        if (fromMain) {
            tseCerts = createTseCertData();
        } else {
            tseCerts = createTseCertData(c, tenantNo, posCd);
        }

        // Ermitteln des Steuersatzes
        TreeMap<Date, HashMap<String, StammCoreTax>> taxes = getTaxes(c, tenantNo, posCd);

        // Ermitteln der Stammdaten.

        TreeMap<Date, TreeMap<Date, StammCoreDaten>> stamm = new TreeMap<Date, TreeMap<Date, StammCoreDaten>>();
        // The three readers merge into the same map in this order. Sales rows create a day's first
        // snapshot with both location and TSE data, so a day first created by purchase or payment
        // rows carries TSE data only and no location.
        stamm = getCashPointSiData(c, stamm, tenantNo, posCd, fromTs, toTs, tseCerts);
        stamm = getCashPointPiData(c, stamm, tenantNo, posCd, fromTs, toTs, tseCerts);
        stamm = getCashPointPaymentsData(c, stamm, tenantNo, posCd, fromTs, toTs, tseCerts);

        // Ermitteln der Tagesabschlussinformationen
        final TreeMap<Date, StammCoreAbschluss> closures = createClosings(stamm, taxes);


        String indexURL = customerSpecificUrl + "/index.xml";
        zip.putNextEntry(new ZipEntry("index.xml"));
        // getResourceAsStream with a path that lacks a leading slash resolves relative to this
        // class's package, so the folder named by customerSpecificUrl must sit beside the class. A
        // missing resource gives a null stream, and the first read then fails.
        BufferedInputStream in = new BufferedInputStream(getClass().getResourceAsStream(indexURL));
        byte[] dataBuffer = new byte[1024];
        int bytesRead;
        // Copies in 1024-byte chunks until read returns -1; only the bytes actually read in each
        // pass go into the entry, so a short last chunk adds no padding.
        while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
            zip.write(dataBuffer, 0, bytesRead);
        }
        zip.closeEntry();
        in.close();

        String dtdURL = customerSpecificUrl + "/" + dtdFilename;
        // The DTD is stored at the archive root under its plain file name, next to index.xml.
        zip.putNextEntry(new ZipEntry(dtdFilename));
        in = new BufferedInputStream(getClass().getResourceAsStream(dtdURL));
        dataBuffer = new byte[1024];
        bytesRead = -1;
        while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
            zip.write(dataBuffer, 0, bytesRead);
        }
        zip.closeEntry();
        in.close();

        // Schreiben  der Kassa
        Vector<StammKassen> pos = getPos(c, tenantNo, posCd, closures, fromTs, toTs);
        // Every CSV uses ; as separator and takes its column order and formats from the bean's
        // static sort table and format list. getBytes encodes the text with the platform default
        // charset.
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
        // The three header readers share one vector, filled with sales, then purchases, then free
        // payments. Each registers its receipt ids with the closure for the first and last ids in
        // cashpoint_closing.csv, and the sales and purchase readers add cancellation references.
        bonKopf = getBonkopfPurchase(c, tenantNo, posCd, fromTs, toTs, bonKopf, closures);
        bonKopf = getBonkopfPay(c, tenantNo, posCd, fromTs, toTs, bonKopf, closures);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", bonKopf.toArray(), Bonkopf.getSortTable(), Bonkopf.provideFormatList());
        zip.putNextEntry(new ZipEntry("transactions.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // BonkopfUst
        Vector<BonkopfUst> bonKopfUst = getBonkopfUst(c, tenantNo, posCd, fromTs, toTs, closures);
        // These VAT-header readers add the Umsatz and Geldtransit business-case totals that
        // businesscases.csv reports later.
        bonKopfUst = getBonkopfUstPurchase(c, tenantNo, posCd, fromTs, toTs, bonKopfUst, closures);
        bonKopfUst = getBonkopfUstPay(c, tenantNo, posCd, fromTs, toTs, bonKopfUst, closures);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", bonKopfUst.toArray(), BonkopfUst.getSortTable(), BonkopfUst.provideFormatList());
        zip.putNextEntry(new ZipEntry("transactions_vat.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // BonkopfZahlarten
        Vector<BonkopfZahlarten> bonKopfZahlarten = getBonkopfZahlarten(c, tenantNo, posCd, fromTs, toTs, closures);
        // These payment readers add per-type and EUR cash totals to the closures, plus voucher,
        // rebate and tip business cases and payment-change references.
        bonKopfZahlarten = getBonkopfZahlartenPurchase(c, tenantNo, posCd, fromTs, toTs, bonKopfZahlarten, closures);
        bonKopfZahlarten = getBonkopfZahlartenPay(c, tenantNo, posCd, fromTs, toTs, bonKopfZahlarten, closures);
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", bonKopfZahlarten.toArray(), BonkopfZahlarten.getSortTable(), BonkopfZahlarten.provideFormatList());
        zip.putNextEntry(new ZipEntry("datapayment.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // TseTransaktionen
        Vector<TseTransaktionen> tseTransaktionen = getTseTransaktionen(c, tenantNo, posCd, fromTs, toTs, closures);
        // TSE transactions are filtered and assigned to closures by their signing time rather than
        // the receipt time.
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
        // The line table holds sales positions, voucher payments as extra lines, purchase
        // positions and free payments, in that order in one vector.
        csvSerializer = new CSVSerializer();
        csv = csvSerializer.toCSV(";", bonpos.toArray(), Bonpos.getSortTable(), Bonpos.provideFormatList());
        zip.putNextEntry(new ZipEntry("lines.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Bonpospreisfindung
        Vector<BonposPreisfindung> bonposPreisfindung = getBonposPreisfindung(c, tenantNo, posCd, fromTs, toTs, closures);
        // Price-finding rows exist only for positions with a non-zero rebate; the serializer from
        // the lines step is reused here.
        csv = csvSerializer.toCSV(";", bonposPreisfindung.toArray(), BonposPreisfindung.getSortTable(), BonposPreisfindung.provideFormatList());
        zip.putNextEntry(new ZipEntry("itemamounts.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // BonposUst
        Vector<BonposUst> bonposUst = getBonposUst(c, tenantNo, posCd, fromTs, toTs, closures);
        // Line VAT rows follow the same order as the header VAT rows: sales positions, then
        // purchase positions, then free payments.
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
        // Reads the totals that the VAT-header and payment readers accumulated in the closures, so
        // this step must stay after them.
        csv = csvSerializer.toCSV(";", zgvTypesClosing.toArray(), ZGvTyp.getSortTable(), ZGvTyp.provideFormatList());
        zip.putNextEntry(new ZipEntry("businesscases.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Zahlarten
        Vector<ZZahlart> zZahlarten = getZZahlart(c, tenantNo, posCd, closures, fromTs, toTs);
        csvSerializer = new CSVSerializer();
        // Per-type totals come from the three payment readers above; closures with no payments
        // produce no rows.
        csv = csvSerializer.toCSV(";", zZahlarten.toArray(), ZZahlart.getSortTable(), ZZahlart.provideFormatList());
        zip.putNextEntry(new ZipEntry("payment.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Währungen
        Vector<ZWaehrungen> zcurrency = getZWaehrungen(c, tenantNo, posCd, closures, fromTs, toTs);
        csvSerializer = new CSVSerializer();
        // Only cash payments of type 1 feed these totals, always under the key EUR.
        csv = csvSerializer.toCSV(";", zcurrency.toArray(), ZWaehrungen.getSortTable(), ZWaehrungen.provideFormatList());
        zip.putNextEntry(new ZipEntry("cash_per_currency.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Tagesabschluesse
        Vector<StammAbschluss> cashpointClosing = getAbschluesse(c, tenantNo, posCd, closures, fromTs, toTs);
        csvSerializer = new CSVSerializer();
        // First and last receipt ids and payment sums come from the header and payment readers, so
        // this step must stay after them.
        csv = csvSerializer.toCSV(";", cashpointClosing.toArray(), StammAbschluss.getSortTable(), StammAbschluss.provideFormatList());
        zip.putNextEntry(new ZipEntry("cashpoint_closing.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Steuer
        Vector<StammUst> usts = getUsts(c, tenantNo, posCd, closures, fromTs, toTs);
        csvSerializer = new CSVSerializer();
        // One row per tax code valid in each closure, as resolved by createClosings.
        csv = csvSerializer.toCSV(";", usts.toArray(), StammUst.getSortTable(), StammUst.provideFormatList());
        zip.putNextEntry(new ZipEntry("vat.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // Referenzen
        csvSerializer = new CSVSerializer();
        // Holds every reference collected so far on this instance, including ones from earlier
        // exports run on the same object.
        csv = csvSerializer.toCSV(";", bonReferences.toArray(), BonRefenzen.getSortTable(), BonRefenzen.provideFormatList());
        zip.putNextEntry(new ZipEntry("references.csv"));
        zip.write(csv.getBytes());
        zip.closeEntry();

        // The zero-length array writes nothing, so these four tables are present as empty files
        // without even a header line.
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
     * Turns each day's snapshots into closures numbered 1, 2, 3 and so on across all days in
     * ascending key order, keyed like their snapshots, and then attaches the tax set in effect at
     * each closure's creation time. Within a day each closure's creation time is the booking time
     * of the next snapshot, and the day's last closure gets the day's midnight. Example: a day D
     * with snapshots at D 00:00 and D 14:30 gives closure 1 created at 14:30 and closure 2 created
     * at D 00:00; the next day continues with number 3.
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

                // The closure before this one ends where this snapshot begins, so it takes this
                // snapshot's booking time as its creation time.
                if (lastClosure != null) {
                    lastClosure.setCreationTs((scd.getBookingTs()));
                }

                closures.put(ts, closure);
                lastClosure = closure;
            }
            // Only the day's last closure reaches this point unchanged; a day with a single
            // snapshot gets its midnight as creation time here.
            if (lastClosure != null) {
                c.setTime(day);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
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
            // whose validTo is not after the closure's creation ts is removed. A code absent from a
            // later set keeps its earlier entry. Example: code A in set T1 with validTo V is missing
            // for closures created at or after V.
            for (Date ts : tList.keySet()) {
                HashMap<String, StammCoreTax> l = tList.get(ts);
                for (String taxCd : l.keySet()) {
                    StammCoreTax sct = l.get(taxCd);
                    if (sct.getValidTo() != null) {
                        if (sct.getValidTo().after(cl.getCreationTs())) {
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
            // Each closure gets its own fresh map, so codes removed for one closure stay available
            // to the others.
            cl.setTaxes(newTaxList);
        }
        return closures;
    }

    /**
     * Emits one register row per closure whose key lies in [fromTs, toTs], both ends inclusive:
     * tailMap includes fromTs and the loop stops only at keys after toTs, so a closure keyed
     * exactly at toTs is still written. The currency symbol is queried once per closure, and a
     * register without a matching business unit gets a null currency. posCd fills both the
     * register id and the serial number.
     */
    private Vector<StammKassen> getPos(Connection c,
                                       final Integer tenantNo,
                                       final String posCd,
                                       final TreeMap<Date, StammCoreAbschluss> closures,
                                       final Date fromTs,
                                       final Date toTs)
            {
        Vector<StammKassen>pos = new Vector<StammKassen>();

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
            sk.setKasseBasiswaehCode(getCurrencyCd(c, tenantNo, posCd));
            sk.setKasseSeriennr(posCd);
            pos.add(sk);
        }

        return pos;

    }


    /**
     * Emits one TSE row per in-range closure whose snapshot carries TSE data, using the same range
     * rule as getPos. The numeric id comes from tseCodeToIdMap, the serial is turned from URL-safe
     * Base64 into hex, and the certificate text is split into up to three 1000-character fields. A
     * certificate longer than 3000 characters aborts the export with an exception.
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
                // Null when this TSE code was never registered while the master data was read.
                st.setTseId(tseCodeToIdMap.get(coreTse.getTseId()));
                st.setTsePdEncoding("UTF-8");
                st.setTsePublicKey(coreTse.getPublicKey());
                if (coreTse.getSerialNumber() != null) {
                    // The serial is stored as URL-safe Base64 and written out as lowercase hex,
                    // two characters per byte, so a 32-byte serial becomes 64 characters.
                    st.setTseSerial(Hex.encodeHexString(Base64.getUrlDecoder().decode(coreTse.getSerialNumber())));
                }
                st.setTseSigAlgo(coreTse.getSignatureAlgorithm());
                st.setTseZeitformat(coreTse.getLogTimeFormat());
                // Zertifikat auf bis zu drei Felder mit je 1000 Zeichen aufteilen
                if (coreTse.getBase64Cert() != null) {
                    String cert = coreTse.getBase64Cert();
                    // Example: 2500 characters give fields of 1000, 1000 and 500; 800 characters
                    // fill only the first field; 3001 characters leave one character after the
                    // third field and raise the exception.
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
                        throw new Exception("Certificate too long for fields");

                    }
                }
                tses.add(st);
            }

        }

        return tses;


    }

    /**
     * Emits one location row per in-range closure whose snapshot has location data, copying name,
     * street, postal code, city, country and VAT id. Closures whose day began with purchase or
     * payment rows carry no location and are skipped.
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
                st.setLocUstid(coreLoc.getVatId());
                orte.add(st);
            }

        }

        return orte;


    }

  /**
   * Flattens each in-range closure's business cases into one row per business-case type and tax
   * key, carrying the gross, net and VAT totals that the receipt readers accumulated. The Integer
   * key of the inner map is written as the tax key text, so key 1 becomes "1".
   */
  private Vector<ZGvTyp> getZGvType(Connection c, Integer tenantNo, String posCd, TreeMap<Date, StammCoreAbschluss> closures, Date fromTs, Date toTs) {
    Vector<ZGvTyp> types = new Vector<ZGvTyp>();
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

  /**
   * One row per currency per in-range closure. Only getBonkopfZahlarten, getBonkopfZahlartenPay
   * and getBonkopfZahlartenPurchase feed these totals, and only for payment type 1 under the key
   * EUR.
   */
  private Vector<ZWaehrungen> getZWaehrungen(Connection c, Integer tenantNo, String posCd, TreeMap<Date, StammCoreAbschluss> closures, Date fromTs, Date toTs) {
    Vector<ZWaehrungen> waehrungen = new Vector<>();
    SortedMap<Date, StammCoreAbschluss> relevantClosures = closures.tailMap(fromTs);

    for (Date day : relevantClosures.keySet()) {
      if (day.after(toTs)) {
        break;
      }
      StammCoreAbschluss closure = closures.get(day);
      if (closure.getCashPerCurrency() != null) {
        for (String currency : closure.getCashPerCurrency().keySet()) {
          ZWaehrungen st = new ZWaehrungen();
          Double value = closure.getCashPerCurrency().get(currency);
      	  st.setzErstellung(sdfISO8601.format(closure.getCreationTs()));
      	  st.setzKasseId(posCd);
          st.setzNr(closure.getNo());
          st.setZahlartWaeh(currency);
          st.setZahlartBetragWaeh(value);
          waehrungen.add(st);
        }
      }

    }

    return waehrungen;
  }

  /**
   * One row per payment type name per in-range closure, from the totals the three payment readers
   * add through addPaymentPerType. Types that map to the same name, such as 1 and 3 both giving
   * Bar, arrive under the same key.
   */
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

  /**
   * One row per tax code in each in-range closure's tax set, so a code that stays valid repeats
   * once for every closure; a closure with an empty set writes nothing.
   */
  private Vector<StammUst> getUsts(Connection c, Integer tenantNo, String posCd, TreeMap<Date, StammCoreAbschluss> closures, Date fromTs, Date toTs) {
    Vector<StammUst> usts = new Vector<>();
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
	        usts.add(st);
        }
      }
    }

    return usts;
  }

  /**
   * One closing row per in-range closure with location data. It combines address and tax id with
   * the first and last receipt ids registered by the header readers and with the cash and total
   * payment sums, all of which exist only after readData has run those readers.
   */
  private Vector<StammAbschluss> getAbschluesse(Connection c, Integer tenantNo, String posCd, TreeMap<Date, StammCoreAbschluss> closures, Date fromTs, Date toTs) {
    Vector<StammAbschluss> abschluesse = new Vector<>();
    SortedMap<Date, StammCoreAbschluss> relevantClosures = closures.tailMap(fromTs);

    for (Date day : relevantClosures.keySet()) {
      if (day.after(toTs)) {
        break;
      }
      StammCoreAbschluss closure = closures.get(day);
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
   * Builds day snapshots from sales invoices. The query returns one row per day and distinct
   * combination of location and TSE columns, with the latest invoice time of that combination,
   * ordered by day and then that time. There is no lower time bound, so every day up to toTs gets
   * snapshots, and references to older receipts can still find a closure. A day's first row
   * becomes its snapshot keyed at the day start; a later row whose location or TSE data differs
   * from the snapshot in effect adds a new one keyed at that row's time.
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
    sql += " ORDER BY cast(si.sales_inv_ts as DATE) ASC, si.pos_cd ASC, max(si.sales_inv_ts) ASC";

    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps = c.prepareStatement(sql);
      int qp = 1;
      ps.setInt(qp++, tenantNo);
      ps.setString(qp++, posCd);
      ps.setTimestamp(qp++, new Timestamp(toTs.getTime()));
      rs = ps.executeQuery();
      Date dt;
      StammCoreTse tse = null;
      StammCoreLoc loc = null;
      StammCorePos pos = null;
      TreeMap<Date, StammCoreDaten> dayTimes = null;
      while (rs.next()) {
        int columnIndex = 1;
        StammCoreDaten coreDaten = new StammCoreDaten();

        // The cast to DATE makes this the day start, used both as the outer map key and as the key
        // of the day's first snapshot.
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
        // The certificate is looked up by the stored public key text; a miss leaves it null.
        tse.setBase64Cert(this.getCert(tse.getPublicKey(), tseCerts));
        // Unlike the purchase and payment readers, this registration needs no serial or id, so a
        // row without a TSE join also takes a number, under the null key.
        if (!tseCodeToIdMap.containsKey(tse.getTseId())) {
            tseCodeToIdMap.put(tse.getTseId(), tseIdCnt++);
          }
        // TSE data is attached only when a serial exists, so rows without a TSE join leave the
        // snapshot without TSE data.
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
        // A null entry means the day has no snapshot yet. Once a day exists, its day-start key
        // lies at or before any time on that day, so the lookup always finds one.
        if (lastEntry == null) {
          dayTimes.put(dt, coreDaten);
        } else {
          StammCoreDaten lastCore = lastEntry.getValue();
          // Example: a day with combination A whose latest invoice is at 18:00 and combination B
          // at 20:00 gives a snapshot for A at the day start and, if hashCodeLoc or hashCodeTse
          // differ, a new snapshot at 20:00 holding B's differing parts.
          StammCoreDaten newCore = new StammCoreDaten(lastCore);
          boolean foundDiff = false;
          if (newCore.hashCodeLoc() != coreDaten.hashCodeLoc()) {
            foundDiff = true;
            newCore.setLoc(coreDaten.getLoc());
          }
          if (newCore.hashCodeTse() != coreDaten.hashCodeTse()) {
            foundDiff = true;
            newCore.setTse(coreDaten.getTse());
          }
          if (foundDiff) {
            newCore.setBookingTs(coreDaten.getBookingTs());
            // Keyed at the row's own time rather than the day start, so the closure changes at
            // that time within the day.
            dayTimes.put(newCore.getBookingTs(), newCore);
          }
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }finally{
        close(ps);
        close(rs);        
    }

    return data;
  }

  /**
   * Merges purchase invoices into the same day snapshots with the same open lower bound and merge
   * rule as getCashPointSiData, but compares TSE data only. A day that has only purchases gets a
   * first snapshot without location data.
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
    // Ascending order per day and time matters, as for the sales data: the floorEntry comparison
    // below can only compare a row against entries from rows already read.
    sql += ", sit.tse_pos_id  ";
    sql += " ORDER BY cast(si.purchase_inv_create_ts as DATE) ASC, max(si.purchase_inv_create_ts) ASC";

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
        StammCoreDaten coreDaten = new StammCoreDaten();
        dt = rs.getTimestamp(columnIndex++);
        coreDaten.setPosCd(rs.getString(columnIndex++));

        tse = new StammCoreTse();
        tse.setSerialNumber(rs.getString(columnIndex++));
        tse.setPublicKey(rs.getString(columnIndex++));
        tse.setLogTimeFormat(rs.getString(columnIndex++));
        tse.setSignatureAlgorithm(rs.getString(columnIndex++));
        tse.setTseId(rs.getString(columnIndex++));
        tse.setBase64Cert(this.getCert(tse.getPublicKey(), tseCerts));
        // Here a TSE code is registered only when both serial and id are present.
        if (tse.getSerialNumber() != null) {
          if (tse.getTseId() != null) {
            if (!tseCodeToIdMap.containsKey(tse.getTseId())) {
              tseCodeToIdMap.put(tse.getTseId(), tseIdCnt++);
            }
          }
          coreDaten.setTse(tse);
        }
        coreDaten.setBookingTs(rs.getTimestamp(columnIndex++));
        dayTimes = data.get(dt);
        if (dayTimes == null) {
          dayTimes = new TreeMap<>();
          data.put(dt, dayTimes);
        }
        Map.Entry<Date, StammCoreDaten> lastEntry = dayTimes.floorEntry(coreDaten.getBookingTs());
        if (lastEntry == null) {
          dayTimes.put(dt, coreDaten);
        } else {
          StammCoreDaten lastCore = lastEntry.getValue();
          StammCoreDaten newCore = new StammCoreDaten(lastCore);
          boolean foundDiff = false;
          // Location is never compared here, so a purchase row cannot change the location in
          // effect for the day.
          if (newCore.hashCodeTse() != coreDaten.hashCodeTse()) {
            foundDiff = true;
            newCore.setTse(coreDaten.getTse());
          }
          if (foundDiff) {
            newCore.setBookingTs(coreDaten.getBookingTs());
            dayTimes.put(newCore.getBookingTs(), newCore);
          }

        }

      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }finally{
        close(ps);
        close(rs);        
    }

    return data;
  }

	/**
	 * Does the same for payments tied to neither a sales nor a purchase invoice, joining their TSE
	 * data on register, drawer, session and payment id.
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
			StammCoreDaten coreDaten;
			TreeMap<Date, StammCoreDaten> dayTimes = null;
			while (rs.next()) {
				int columnIndex = 1;
				coreDaten = new StammCoreDaten();

				Date dt = rs.getTimestamp(columnIndex++);
				coreDaten.setPosCd(rs.getString(columnIndex++));

				// TSE
				tse = new StammCoreTse();
				tse.setSerialNumber(rs.getString(columnIndex++));
				tse.setPublicKey(rs.getString(columnIndex++));
				tse.setLogTimeFormat(rs.getString(columnIndex++));
				tse.setSignatureAlgorithm(rs.getString(columnIndex++));
				tse.setTseId(rs.getString(columnIndex++));
				tse.setBase64Cert(getCert(tse.getPublicKey(), tseCerts));
				if (tse.getSerialNumber() != null) {
					if (tse.getTseId() != null) {
						if (!tseCodeToIdMap.containsKey(tse.getTseId()))
							tseCodeToIdMap.put(tse.getTseId(), tseIdCnt++);
					}
					coreDaten.setTse(tse);
				}

				coreDaten.setBookingTs(rs.getTimestamp(columnIndex++));

				dayTimes = data.get(dt);
				if (dayTimes == null) {
					dayTimes = new TreeMap<Date, StammCoreDaten>();
					data.put(dt, dayTimes);
				}

				// hat sich die seriennummer geändert?
				Map.Entry<Date, StammCoreDaten> lastEntry = dayTimes.floorEntry(coreDaten.getBookingTs());
				if (lastEntry == null) {
					dayTimes.put(dt, coreDaten);
				} else {
					StammCoreDaten lastCore = lastEntry.getValue();
					StammCoreDaten newCore = new StammCoreDaten(lastCore);

					boolean foundDiff = false;
					if (newCore.hashCodeTse() != coreDaten.hashCodeTse()) {
						foundDiff = true;
						newCore.setTse(coreDaten.getTse());
					}

					if (foundDiff) {
						newCore.setBookingTs(coreDaten.getBookingTs());
						dayTimes.put(newCore.getBookingTs(), newCore);
					}
				}

			}

			// Returning inside try still runs the finally block, which closes the statement and
			// the result set.
			return data;
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
		finally {
			close(ps);
			close(rs);
		}
	}

	/**
	 * Adds one line per free payment booked in [fromTs, toTs), with receipt id
	 * Pay<session>_<payment>_<drawer>, so session 12, payment 3 and drawer 1 give Pay12_3_1. The
	 * business-case type comes from the simple account type of the contra account, joined through
	 * the business unit whose pos_cd_hint matches the register.
	 */
	private Vector<Bonpos> getBonposPay(Connection c, Integer tenantNo, String posCd, java.util.Date fromTs, java.util.Date toTs, Vector<Bonpos> posList, TreeMap<Date, StammCoreAbschluss> closures) {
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
				Bonpos paymentPos = new Bonpos();
				paymentPos.setzKasseId(rs.getString(columnIndex++));
				// Java evaluates the concatenation from left to right, so the three getInt calls
				// read the session, payment and drawer columns in select order.
				paymentPos.setBonId("Pay"+rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++)+ "_"+rs.getInt(columnIndex++));

				Date ts = rs.getTimestamp(columnIndex++);
				// A contra account with no match gives SQL NULL, which getInt returns as 0, and
				// the mapping turns 0 into Geldtransit.
				int simpleAcctType = rs.getInt(columnIndex++);
				paymentPos.setGvTyp(getGvTypeBySimpleAcctType(simpleAcctType));
				// The raw payment column is used here without applying the direction sign.
				paymentPos.setStkBr(rs.getDouble(columnIndex++));


				posList.add(paymentPos);

				// getCashPointPaymentsData creates a snapshot for the day of every such payment up
				// to toTs, so this lookup finds that day's closure.
				Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
				paymentPos.setzNr(entry.getValue().getNo());
				paymentPos.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
			}

			return posList;
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
		finally {
			close(ps);
			close(rs);
		}
	}


	// maps the simple account type of the contra account to the business case type
	private String getGvTypeBySimpleAcctType(int simpleAcctType) {
		// Types 19 and 20 share one name, and every type not listed, including 0 from a NULL,
		// falls back to Geldtransit, the same as type 3.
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

	/**
	 * Starts the line list with one line per sales invoice position booked in [fromTs, toTs), with
	 * receipt id Inv<invoice id>. Quantities are negated in SQL for invoice type 2, with NULL
	 * types counted as 1, and the unit price is derived from the position gross price and that
	 * signed quantity through Utils.divide. Every line gets business case Umsatz and the closure
	 * in effect at the invoice time.
	 */
	private Vector<Bonpos> getBonpos(	Connection c, Integer tenantNo, String posCd, java.util.Date fromTs, java.util.Date toTs, TreeMap<Date, StammCoreAbschluss> closures) {
		Vector<Bonpos> salesInvPosList = new Vector<Bonpos>();
		String sql = "SELECT ";
		sql+="  \t si.pos_cd\t";
		sql+="\t ,si.sales_inv_id Id\r\n";
		sql +="     ,si.sales_inv_ts \r\n";
		sql +="\t , sip.sales_inv_position_id \r\n";
		sql +="\t , sip.item_cd ArtikelNr\r\n";
		sql +="\t , sip.item_nm Artikel\r\n";
		// Example: type 2 with amount 3 gives quantity -3, while type 1 or NULL keeps 3.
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
				// NULL stockable is coalesced to 0 in SQL, so only an explicit 1 gives Produkt.
				salesInvPos.setWarengr((stockable == 1) ? "Produkt" : "Dienstleistung");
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
			throw new RuntimeException(e);
		}
		finally {
			close(ps);
			close(rs);
		}
	}

	/**
	 * Adds one line per voucher payment of type 2, 11 or 12 tied to a sales invoice, using that
	 * invoice's Inv id and a line number built as <session>_<payment>_<drawer>. Direction 2 gives
	 * a positive amount labelled MehrzweckgutscheinKauf; any other direction, NULL counted as 1,
	 * gives a negative amount labelled MehrzweckgutscheinEinloesung. Example: direction 1 and
	 * payment 20 give amount -20 and a redemption line.
	 */
	private Vector<Bonpos> getBonposVirtualVoucher(Connection c, Integer tenantNo, String posCd, java.util.Date fromTs, java.util.Date toTs,
												   Vector<Bonpos> posList, TreeMap<Date, StammCoreAbschluss> closures) {
		String sql = "SELECT ";
		sql += "  \t si.pos_cd\t";
		sql += " \t,si.sales_inv_id ";
		sql += "     ,si.payment_booking_ts";
		sql +="\t ,si.pos_session_id Id\r\n";
		sql +="\t ,si.pos_payment_id \r\n";
		sql +="\t ,si.drawer_no \r\n";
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
				salesInvPos.setBonId("Inv"+rs.getInt(columnIndex++));

				Date ts = rs.getTimestamp(columnIndex++);

				salesInvPos.setPosZeile(rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++));
				// The direction column is coalesced in SQL, so it is never 0 here.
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
			throw new RuntimeException(e);
		}
		finally {
			close(ps);
			close(rs);
		}
	}

    /**
     * Appends purchase invoice positions booked in [fromTs, toTs) to posList and returns that same
     * vector. closures must hold a key at or before every row timestamp. A SQLException reaches
     * the caller.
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
		   // Purchase type 2 negates the amount in SQL, and NULL types count as 1.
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
            	int columnIndex = 1;
            	Bonpos purchaseInvPos = new Bonpos();
            	purchaseInvPos.setzKasseId(rs.getString(columnIndex++));
            	purchaseInvPos.setBonId("Purch"+rs.getInt(columnIndex++));
            	Date ts = rs.getTimestamp(columnIndex++);
            	purchaseInvPos.setPosZeile(""+rs.getInt(columnIndex++));
            	// The account code fills the article number and the account name the article text.
            	purchaseInvPos.setArtNr(rs.getString(columnIndex++));
            	purchaseInvPos.setArtikeltext(rs.getString(columnIndex++));
            	// The two increments skip the remarks and the signed amount columns, so the value
            	// read next is the position gross price; purchase lines get no quantity.
            	columnIndex++;
            	columnIndex++;
            	purchaseInvPos.setStkBr(rs.getDouble(columnIndex++));
                posList.add(purchaseInvPos);
                purchaseInvPos.setGvTyp("Auszahlung");
                purchaseInvPos.setGvName("Ausgaben");
                Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
                purchaseInvPos.setzNr(entry.getValue().getNo());
                purchaseInvPos.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            close(ps);
            close(rs);
        }
		return posList;
	}
	
    
    /**
     * Adds one VAT line per free payment in range with the Pay receipt id, tax key NichtSteuerbar
     * and the gross amount negated for direction 2; no line number or net and VAT amounts are set.
     */
    private Vector<BonposUst> getBonposUstPay(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, Vector<BonposUst> salesInvs, TreeMap<Date, StammCoreAbschluss> closures) {
		String sql = "SELECT ";
 		   sql += "  	 si.pos_cd	";
		   sql += "	 ,si.pos_session_id Id\r\n";
		   sql += "	 ,si.pos_payment_id \r\n";
		   sql += "	 ,si.drawer_no \r\n";
		   sql += "     ,si.payment_booking_ts \r\n";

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
            	BonposUst payment = new BonposUst();
            	payment.setzKasseId(rs.getString(columnIndex++));
            	payment.setBonId("Pay"+rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++));
            	Date ts = rs.getTimestamp(columnIndex++);
            	payment.setUstSchluessel(UmsatzSteuerSchluessel.NichtSteuerbar);
            	payment.setPosBrutto(rs.getDouble(columnIndex++));
            	salesInvs.add(payment);
                Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
                payment.setzNr(entry.getValue().getNo());
                payment.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
            }
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            close(ps);
            close(rs);
        }
		return salesInvs;
	}
	
    /**
     * Starts the line VAT list with sales invoice positions, whose gross, tax and net amounts are
     * negated in SQL for invoice type 2. The tax key is resolved through the tax set of the
     * closure in effect at the invoice time, so the position's tax_cd must be in that set;
     * otherwise tax is null and the dereference throws NullPointerException, ending the export.
     */
    private Vector<BonposUst> getBonposUst(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, TreeMap<Date, StammCoreAbschluss> closures) {
		Vector<BonposUst> salesInvs = new Vector<BonposUst>();
		String sql = "SELECT ";
		   sql += "  	 si.pos_cd	";
		   sql += "	 ,si.sales_inv_id Id\r\n";
		   sql += "     ,si.sales_inv_ts \r\n";
		   sql += "	 , sip.sales_inv_position_id \r\n";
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
                StammCoreTax tax = entry.getValue().getTaxes().get(taxCd);
            	salesInv.setUstSchluessel(tax.getUstId());
                salesInv.setzNr(entry.getValue().getNo());
                salesInv.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
            }
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            close(ps);
            close(rs);
        }
		return salesInvs;
	}

    private Vector<BonposUst> getBonposUstVirtualVoucher(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, Vector<BonposUst> salesInvs, TreeMap<Date, StammCoreAbschluss> closures) {
		String sql = "SELECT ";
 		   sql += "  	 si.pos_cd	";
		   sql += " 	,si.sales_inv_id ";
		   sql += "     ,si.payment_booking_ts";

		   sql += "	 ,si.pos_session_id Id\r\n";
		   sql += "	 ,si.pos_payment_id \r\n";
		   sql += "	 ,si.drawer_no \r\n";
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
            	salesInv.setBonId("Inv"+rs.getInt(columnIndex++));
            	Date ts = rs.getTimestamp(columnIndex++);
            	salesInv.setPosZeile(rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++)+"_"+rs.getInt(columnIndex++));
            	salesInv.setPosBrutto(rs.getDouble(columnIndex++));
            	salesInvs.add(salesInv);
                Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
            	salesInv.setUstSchluessel(UmsatzSteuerSchluessel.NichtSteuerbar);
                salesInv.setzNr(entry.getValue().getNo());
                salesInv.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
            }
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            close(ps);
            close(rs);
        }
		return salesInvs;
	}

    /**
     * Adds purchase positions as VAT lines with tax key NichtSteuerbar and only a gross amount,
     * negated for purchase type 2.
     */
    private Vector<BonposUst> getBonposUstPurchase(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, Vector<BonposUst> salesInvs, TreeMap<Date, StammCoreAbschluss> closures) {
		String sql = "SELECT ";
		   sql += "  	 si.pos_cd	";
		   sql += "	 ,si.purchase_inv_id Id\r\n";
		   sql += "     ,si.purchase_inv_create_ts \r\n";
		   sql += "	 , sip.purchase_inv_position_id \r\n";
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
            	BonposUst purchaseInv = new BonposUst();
            	purchaseInv.setzKasseId(rs.getString(columnIndex++));
            	purchaseInv.setBonId("Purch"+rs.getInt(columnIndex++));
            	Date ts = rs.getTimestamp(columnIndex++);
            	purchaseInv.setPosZeile(""+rs.getInt(columnIndex++));
            	purchaseInv.setUstSchluessel(UmsatzSteuerSchluessel.NichtSteuerbar);
            	purchaseInv.setPosBrutto(rs.getDouble(columnIndex++));
            	salesInvs.add(purchaseInv);
                Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
                purchaseInv.setzNr(entry.getValue().getNo());
                purchaseInv.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
            }
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            close(ps);
            close(rs);
        }
		return salesInvs;
	}

  /**
   * A position yields rows only if it has a non-zero rebate: one Basispreis row, then one Rabatt
   * row per non-zero rebate. A SQLException reaches the caller.
   */
  private Vector<BonposPreisfindung> getBonposPreisfindung(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, TreeMap<Date, StammCoreAbschluss> closures) {

    Vector<BonposPreisfindung> pricings = new Vector<>();

    String sql = "SELECT ";
    sql += "  \t si.pos_cd\t";
    sql += "\t ,si.sales_inv_id Id\r\n";
    sql += "     ,si.sales_inv_ts \r\n";
    sql += "\t , sip.sales_inv_position_id \r\n";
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
        String bonId = "Inv" + rs.getInt(columnIndex++);
        Date ts = rs.getTimestamp(columnIndex++);
        Integer posZeile = rs.getInt(columnIndex++);
        Double itemPrice = rs.getDouble(columnIndex++);
        Double posRebate = null;
        Double siRebate = null;
        // getObject tells SQL NULL apart from zero, since getDouble returns 0 for both.
        if (rs.getObject(columnIndex) != null) {
          posRebate = rs.getDouble(columnIndex);
        }
        // Advances to the invoice rebate column whether or not the position rebate was NULL.
        columnIndex++;
        if (rs.getObject(columnIndex) != null) {
          siRebate = rs.getDouble(columnIndex);
        }
        // only positions carrying a rebate get price-finding rows
        if ((siRebate != null && Math.abs(siRebate - 0.0) > 0.00001) || (posRebate != null && Math.abs(posRebate - 0.0) > 0.00001)) {
          // Moves from the invoice rebate column to tax_cd; the tax code is read only for
          // positions that produce rows. Example: item price 10, position rebate -1.5 and invoice
          // rebate 0 give a Basispreis row of 10 and one Rabatt row of -1.5, while both rebates
          // zero or NULL give no rows.
          columnIndex++;
          String taxCd = rs.getString(columnIndex++);

          pricing = new BonposPreisfindung();
          pricing.setzKasseId(zKasseId);
          pricing.setBonId(bonId);
          pricing.setPosZeile("" + posZeile);
          pricing.setTyp("Basispreis");
          Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
          // As in getBonposUst, a tax code absent from the closure's tax set makes tax null and
          // the next line throw.
          StammCoreTax tax = entry.getValue().getTaxes().get(taxCd);

          pricing.setUstSchluessel(tax.getUstId());
          pricing.setzNr(entry.getValue().getNo());
          pricing.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
          // The item price goes in as read, already negated in SQL for invoice type 2.
          pricing.setPfBrutto(itemPrice);
          pricings.add(pricing);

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
      throw new RuntimeException(e);
    }
    finally {
      close(ps);
      close(rs);
    }
    return pricings;

  }

  /**
   * Adds one header per free payment in range. Start and end both hold the booking time, the gross
   * total is negated for direction 2, and employee_nm serves as both operator id and name.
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
        Bonkopf payment;

        payment = new Bonkopf();
        payment.setzKasseId(rs.getString(columnIndex++));
        payment.setBonId("Pay" + rs.getInt(columnIndex++) + "_" + rs.getInt(columnIndex++) + "_" + rs.getInt(columnIndex++));
        Date ts = rs.getTimestamp(columnIndex++);
        payment.setBonStart(sdfISO8601.format(ts));
        payment.setBonEnde(payment.getBonStart());

        payment.setBonStorno("0");
        payment.setBonTyp("Beleg");
        payment.setUmsBrutto(rs.getDouble(columnIndex++)); //Brutto
        payment.setBedienerId(rs.getString(columnIndex++));
        payment.setBedienerName(payment.getBedienerId());

        salesInvs.add(payment);

        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        // addId records this receipt id with the closure at that time, and getAbschluesse later
        // reads the first and last ids from it.
        entry.getValue().addId(ts, payment.getBonId());
        payment.setzNr(entry.getValue().getNo());
        payment.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));

      }
    }
    catch (SQLException e) {
      throw new RuntimeException(e);
    }
    finally {
      close(ps);
      close(rs);
    }
    return salesInvs;
  }

  /**
   * Starts the header list with one header per sales invoice in range. A non-null
   * cancel_for_sales_inv_id marks the receipt as a cancellation and adds a reference to the
   * cancelled invoice, whose closure is looked up by cancel_for_sales_inv_ts.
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
        // Both cancel columns are read only when the id is non-null; the two increments below skip
        // them in either case.
        if (rs.getObject(columnIndex) != null) {
          salesInv.setBonStorno("1");
          cancelForSiId = rs.getInt(columnIndex);
          cancelForTs = rs.getTimestamp(columnIndex + 1);
        }
        else {
          salesInv.setBonStorno("0");
        }
        columnIndex++;
        columnIndex++;
        salesInv.setBonTyp("Beleg");
        salesInv.setUmsBrutto(rs.getDouble(columnIndex++)); //Brutto
        salesInv.setBedienerId("" + rs.getInt(columnIndex++));
        salesInv.setBedienerName(rs.getString(columnIndex++));
        // A NULL customer number reads as 0 and becomes "0".
        salesInv.setKundeId("" + rs.getInt(columnIndex++));
        String firstNm = rs.getString(columnIndex++);
        String lastNm = rs.getString(columnIndex++);
        // Missing name parts become empty, so two NULL parts give a single space.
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
          // cancel_for_sales_inv_ts must be set whenever the id is: TreeMap.floorEntry throws
          // NullPointerException on a null key, and a time before the first closure gives a null
          // entry.
          entry = closures.floorEntry(cancelForTs);
          bonRef.setRefDatum(sdfISO8601.format(entry.getValue().getCreationTs()));
          bonRef.setRefZNr(entry.getValue().getNo());
          bonRef.setRefZKasseId(salesInv.getzKasseId());
          // The referenced id uses the same Inv prefix as the headers, so it names the cancelled
          // invoice's own header.
          bonRef.setRefBonId("Inv" + cancelForSiId);
          bonReferences.add(bonRef);
        }

      }
    }
    catch (SQLException e) {
      throw new RuntimeException(e);
    }
    finally {
      close(ps);
      close(rs);
    }
    return salesInvs;

  }

  /**
   * Returns the creation timestamp of the first matching purchase invoice. Returns null if there
   * is no row; a SQLException reaches the caller.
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

      // Only the first row is read; any further rows for the same id are ignored.
      if (rs.next()) {
        int columnIndex = 1;
        return rs.getTimestamp(columnIndex++);
      }
    }
    catch (SQLException e) {
      throw new RuntimeException(e);
    }
    finally {
      close(ps);
      close(rs);
    }
    return null;

  }

  /**
   * Adds one header per purchase invoice in range, with Purch ids and the gross total negated for
   * purchase type 2. For a cancellation, the cancelled invoice's time is fetched with a separate
   * query per row, and its closure supplies the reference date and number.
   */
  private Vector<Bonkopf> getBonkopfPurchase(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, Vector<Bonkopf> purchases, TreeMap<Date, StammCoreAbschluss> closures) {
    String sql = "SELECT ";
    sql += "  \t si.pos_cd	";
    sql += "	 ,si.purchase_inv_id Id\r\n";
    sql += "     ,si.purchase_inv_create_ts \r\n";
    sql += "	 ,si.cancel_for_purchase_inv_id ";
    sql += "	 , CASE WHEN coalesce(si.purchase_inv_type,1) =2  THEN -si.total_gross_price ELSE si.total_gross_price END\r\n";
    sql += " 	 ,si.employee_no ";
    sql += " 	 ,si.employee_nm ";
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
        Bonkopf bonkopf = new Bonkopf();
        
        bonkopf.setzKasseId       (rs.getString (columnIndex++));
        bonkopf.setBonId          ("Purch" + rs.getInt (columnIndex++));
        Date ts = rs.getTimestamp(columnIndex++);
        bonkopf.setBonStart       (sdfISO8601.format (ts));
        bonkopf.setBonEnde        (bonkopf.getBonStart());
        Integer cancelForPId = null;
        if (rs.getObject(columnIndex) != null) {
          bonkopf.setBonStorno      ("1");
          cancelForPId = rs.getInt(columnIndex);
        } else {
          bonkopf.setBonStorno      ("0");
        }
        columnIndex++;
        bonkopf.setBonTyp         ("Beleg");
        bonkopf.setUmsBrutto      (rs.getDouble(columnIndex++));
        // A NULL employee number reads as 0 and becomes "0".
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
          entry = closures.floorEntry(cancelForTs);
          bonRef.setRefDatum       (sdfISO8601.format (entry.getValue().getCreationTs()));
          bonRef.setRefZNr         (entry.getValue().getNo());
          bonRef.setRefZKasseId    (bonkopf.getzKasseId());
          bonRef.setRefBonId       ("Purch"+cancelForPId);  
          
          bonReferences.add(bonRef);
        }

      }
      
    } catch(SQLException e) {
      throw new RuntimeException(e);
    } finally {
      close(ps);
      close(rs);  
    }
    return purchases;
  }

  

  /**
   * Adds one VAT header per free payment in range, untaxed with VAT 0 and net equal to gross, and
   * adds its amounts to the closure's Geldtransit business case under NichtSteuerbar.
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
        BonkopfUst paymentTax = new BonkopfUst();
        
        paymentTax.setzKasseId       (rs.getString (columnIndex++));
        paymentTax.setBonId          ("Pay" + rs.getInt (columnIndex++)+"_"+rs.getInt (columnIndex++) + "_"+rs.getInt (columnIndex++));
        Date ts = rs.getTimestamp(columnIndex++);
        paymentTax.setUstSchluessel(UmsatzSteuerSchluessel.NichtSteuerbar);
        // Example: direction 2 and payment 50 give gross -50, VAT 0 and net -50.
        paymentTax.setBonBrutto      (rs.getDouble(columnIndex++));
        paymentTax.setBonUst         (0.0);
        paymentTax.setBonNetto       (paymentTax.getBonBrutto());

        salesInvTaxes.add(paymentTax);

        // Assign to closure
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        entry.getValue().addBusinessCase("Geldtransit", paymentTax.getUstSchluessel(), paymentTax.getBonBrutto(), paymentTax.getBonNetto(), paymentTax.getBonUst());
        paymentTax.setzNr(entry.getValue().getNo());
        paymentTax.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
      }

    } catch(SQLException e) {
      throw new RuntimeException(e);
    } finally {
      close(ps);
      close(rs);  
    }
    return salesInvTaxes;
  }
  
  

  /**
   * Starts the VAT header list with one row per sales invoice and tax code from the tax totals
   * table, with amounts negated for invoice type 2. The closure's tax set maps tax_cd to the tax
   * key, and the amounts are added to the closure's Umsatz business case under that key.
   */
  private Vector<BonkopfUst> getBonkopfUst(Connection c, Integer tenantNo, String posCd, Date fromTs, Date toTs, TreeMap<Date, StammCoreAbschluss> closures) {
    Vector<BonkopfUst> salesInvTaxes = new Vector<BonkopfUst>();
    String sql = "SELECT ";
    sql += "  \t si.pos_cd	";
    sql += "	 ,si.sales_inv_ts Id\r\n";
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
        // In this select the invoice time comes before the id, so it is read second; both columns
        // share the alias Id, which index-based reads ignore.
        Date ts = rs.getTimestamp(columnIndex++);
        salesInvTax.setBonId          ("Inv"+rs.getInt(columnIndex++));
        salesInvTax.setBonBrutto      (rs.getDouble(columnIndex++));
        salesInvTax.setBonUst         (rs.getDouble(columnIndex++));
        salesInvTax.setBonNetto       (rs.getDouble(columnIndex++));
        
        salesInvTaxes.add(salesInvTax);
        
        // Assign to closure
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        // tax_Cd is read only here, after the closure lookup; a code not in that closure's tax set
        // makes get return null and getUstId throw.
        salesInvTax.setUstSchluessel  (entry.getValue().getTaxes().get(rs.getString(columnIndex++)).getUstId());
        entry.getValue().addBusinessCase("Umsatz", salesInvTax.getUstSchluessel(), salesInvTax.getBonBrutto(), salesInvTax.getBonNetto(), salesInvTax.getBonUst());
        salesInvTax.setzNr(entry.getValue().getNo());
        salesInvTax.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
      }

    } catch(SQLException e) {
      throw new RuntimeException(e);
    } finally {
      close(ps);
      close(rs);  
    }
    return salesInvTaxes;
  }
  
  

  /**
   * Adds one VAT header per purchase invoice, untaxed with VAT 0 and net equal to gross, and
   * counts it as Geldtransit in its closure.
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
        BonkopfUst purchaseInvTax = new BonkopfUst();
        
        purchaseInvTax.setzKasseId       (rs.getString (columnIndex++));
        Date ts = rs.getTimestamp(columnIndex++);
        purchaseInvTax.setBonId          ("Purch"+rs.getInt(columnIndex++));
        purchaseInvTax.setUstSchluessel  (UmsatzSteuerSchluessel.NichtSteuerbar);
        purchaseInvTax.setBonBrutto      (rs.getDouble(columnIndex++));
        purchaseInvTax.setBonUst         (0.0);
        purchaseInvTax.setBonNetto       (purchaseInvTax.getBonBrutto());

        salesInvTaxes.add(purchaseInvTax);

        // Assign to closure
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        entry.getValue().addBusinessCase("Geldtransit", purchaseInvTax.getUstSchluessel(), purchaseInvTax.getBonBrutto(), purchaseInvTax.getBonNetto(), purchaseInvTax.getBonUst());
        purchaseInvTax.setzNr(entry.getValue().getNo());
        purchaseInvTax.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
      }

    } catch(SQLException e) {
      throw new RuntimeException(e);
    } finally {
      close(ps);
      close(rs);  
    }
    return salesInvTaxes;
  }


  /**
   * Adds one payment row per free payment in range, with the type name from
   * getZahlartTypForPosPaymentType and the amount negated for direction 2. The amount goes into
   * the closure's per-type totals and, for type 1 only, its EUR cash total; change and tip play no
   * part here.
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
        if (paymentType == 1) {
          entry.getValue().addCashPerCurrency("EUR", payment.getZahlwaehBetrag());
        }
        payment.setzNr(entry.getValue().getNo());
        payment.setzErstellung(sdfISO8601.format(entry.getValue().getCreationTs()));
      }

    } catch(SQLException e) {
      throw new RuntimeException(e);
    } finally {
      close(ps);
      close(rs);  
    }
    return salesInvs;
  }

  /**
   * Starts the payment list with one row per payment tied to a sales invoice, assigned to the
   * closure in effect at the payment time. calPayment nets change and tip out of cash and applies
   * the direction sign. Besides per-type and EUR cash totals, voucher types 2 and 12, type 6 and
   * tips add business-case totals. A payment in a different closure than its invoice gets a
   * reference to the invoice's closure.
   */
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
        // These three columns are selected but skipped; the receipt id is Inv<invoice id>.
        columnIndex++;//posSessionId
        columnIndex++;//posPaymentId
        columnIndex++;//drawerNo
        payment.setBonId("Inv" + rs.getInt(columnIndex++));

        Date ts = rs.getTimestamp(columnIndex++);

        Date sits = rs.getTimestamp(columnIndex++);

        int paymentType = rs.getInt(columnIndex++);
        payment.setZahlartTyp(getZahlartTypForPosPaymentType(paymentType));

        // A NULL direction reads as 0, so calPayment keeps the amount positive and the voucher
        // branch below treats it like any direction other than 1.
        int direction = rs.getInt(columnIndex++);
        double paymentValue = rs.getDouble(columnIndex++);
        double change = rs.getDouble(columnIndex++);
        double tip = rs.getDouble(columnIndex++);

        //sales credit points
        int creditPoints = rs.getInt(columnIndex);

        // Example: cash type 1, payment 50, change 7.5, tip 2.5 and direction 1 give 40; direction
        // 2 gives -40.
        payment.setZahlwaehBetrag(calPayment(direction, paymentType, paymentValue, change, tip));
        salesInvs.add(payment);
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        entry.getValue().addPaymentPerType(payment.getZahlartTyp(), payment.getZahlwaehBetrag());
        // Cash totals take the netted amount under the fixed key EUR, whatever the register
        // currency.
        if (paymentType == 1) {
          entry.getValue().addCashPerCurrency("EUR", payment.getZahlwaehBetrag());
        }
        else if (paymentType == 2 || paymentType == 12) {
          // Voucher types book the raw payment value, not the calPayment result. Direction 1 adds
          // a redemption, and type 12 with non-zero credit points also a negative Rabatt; any
          // other direction adds a purchase, preceded for type 12 by a positive Rabatt. Example:
          // type 12, direction 2 and value 10 give Rabatt 10 and MehrzweckgutscheinKauf 10.
          if (direction == 1) {
            entry.getValue().addBusinessCase("MehrzweckgutscheinEinloesung", UmsatzSteuerSchluessel.NichtSteuerbar, paymentValue, paymentValue, 0d);
            if (paymentType == 12 && creditPoints != 0) {
              //negative gutschrift
              entry.getValue().addBusinessCase("Rabatt", UmsatzSteuerSchluessel.NichtSteuerbar, -paymentValue, -paymentValue, 0d);
            }
          }
          else {
            if (paymentType == 12) {
              entry.getValue().addBusinessCase("Rabatt", UmsatzSteuerSchluessel.NichtSteuerbar, paymentValue, paymentValue, 0d);
            }
            entry.getValue().addBusinessCase("MehrzweckgutscheinKauf", UmsatzSteuerSchluessel.NichtSteuerbar, paymentValue, paymentValue, 0d);
          }
        }
        else if (paymentType == 6) {
          // Type 6 books the signed calPayment amount as Rabatt.
          entry.getValue().addBusinessCase("Rabatt", UmsatzSteuerSchluessel.NichtSteuerbar, payment.getZahlwaehBetrag(), payment.getZahlwaehBetrag(), 0d);
        }
        // Tips count as TrinkgeldAN with a positive sign only for direction 1; any other
        // direction, NULL included, books them negated. The 0.0001 tolerance ignores rounding
        // residue.
        if (Math.abs(tip - 0d) > 0.0001d) {
          if (direction == 1) {
            entry.getValue().addBusinessCase("TrinkgeldAN", UmsatzSteuerSchluessel.NichtSteuerbar, tip, tip, 0d);
          }
          else {
            entry.getValue().addBusinessCase("TrinkgeldAN", UmsatzSteuerSchluessel.NichtSteuerbar, -tip, -tip, 0d);
          }
        }

        payment.setzNr(entry.getValue().getNo());
        payment.setzErstellung(this.sdfISO8601.format(entry.getValue().getCreationTs()));

        // sits needs a closure at or before it; a null time makes floorEntry throw. Closures are
        // compared by number, and the reference names the invoice id as both its own and the
        // referenced receipt.
        Map.Entry<Date, StammCoreAbschluss> siEntry = closures.floorEntry(sits);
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
      throw new RuntimeException(e);
    }
    finally {
      close(ps);
      close(rs);
    }
    return salesInvs;
  }

  /**
   * Works like getBonkopfZahlarten for payments tied to purchase invoices, but without change,
   * tip, voucher or business-case handling. A null invoice time falls back to the payment time,
   * which then cannot produce a reference.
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

        // Zero change and tip mean a cash amount is only signed by direction.
        payment.setZahlwaehBetrag(calPayment(direction, paymentType, paymentValue, 0d, 0d));
        zahlarten.add(payment);
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        entry.getValue().addPaymentPerType(payment.getZahlartTyp(), payment.getZahlwaehBetrag());
        if (paymentType == 1) {
          entry.getValue().addCashPerCurrency("EUR", payment.getZahlwaehBetrag());
        }

        payment.setzNr(entry.getValue().getNo());
        payment.setzErstellung(this.sdfISO8601.format(entry.getValue().getCreationTs()));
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
      throw new RuntimeException(e);
    }
    finally {
      close(ps);
      close(rs);
    }
    return zahlarten;
  }

  /**
   * Nets change and tip out of cash payments, type 1 only, and then negates for direction 2.
   * Example: type 1 with 100 paid, 20 change and no tip gives 80, or -80 for direction 2; type 4
   * with 100 gives 100 whatever the change.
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
   * Maps numeric payment types to type names: 1 and 3 give Bar, 4 ECKarte, 5 Kreditkarte, 13
   * Guthabenkarte, and 6 and 15 Keine. Every other value, such as the voucher types 2, 11 and 12
   * or 0 read from NULL, gives Unbar.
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
   * Adds one TSE row per signing record of a free payment whose signing time lies in [fromTs,
   * toTs), with the Pay receipt id, and picks the closure by that signing time. A non-zero
   * tse_code becomes error text with a trailing space, so 5 becomes "5 ". The TSE fields are
   * filled only when tse_pos_id is present.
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
        TseTransaktionen tseTransaction = new TseTransaktionen();
        tseTransaction.setzKasseId(rs.getString(columnIndex++));
        tseTransaction.setBonId("Pay" + rs.getInt(columnIndex++) + "_" + rs.getInt(columnIndex++) + "_" + rs.getInt(columnIndex++));

        Date ts = rs.getTimestamp(columnIndex++);

        int tseCode = rs.getInt(columnIndex++);
        if (tseCode != 0) {
          tseTransaction.setTseTaFehler(tseCode + " ");
        }
        String tsePosId = rs.getString(columnIndex++);
        if (tsePosId != null) {
          // Null when this tse_pos_id was never registered while the master data was read.
          tseTransaction.setTseId(tseCodeToIdMap.get(tsePosId));
          // tse_transaction is read as text and must hold a decimal integer; Integer.valueOf
          // throws NumberFormatException otherwise, NULL included.
          tseTransaction.setTseTanr(Integer.valueOf(rs.getString(columnIndex++)));

          // tse_start and tse_stop must be non-null whenever tse_pos_id is, since formatting a
          // null time throws.
          tseTransaction.setTseTaStart(sdfISO8601.format(rs.getTimestamp(columnIndex++)));
          tseTransaction.setTseTaEnde(sdfISO8601.format(rs.getTimestamp(columnIndex++)));
          tseTransaction.setTseTaVorgansart(rs.getString(columnIndex++));
          tseTransaction.setTseTaSig(rs.getString(columnIndex++));
        }
        salesInvs.add(tseTransaction);
        Map.Entry<Date, StammCoreAbschluss> entry = closures.floorEntry(ts);
        tseTransaction.setzNr(entry.getValue().getNo());
        tseTransaction.setzErstellung(this.sdfISO8601.format(entry.getValue().getCreationTs()));

      }
    }
    catch (SQLException e) {
      throw new RuntimeException(e);
    }
    finally {
      close(ps);
      close(rs);
    }
    return salesInvs;
  }

	/**
	 * Starts the TSE transaction list with sales invoice signing records, filtered and assigned to
	 * closures by signing time rather than invoice time. A header and its signing record can
	 * therefore land in different periods or closures when the two times straddle a boundary.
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
				salesInv.setBonId("Inv"+rs.getInt(columnIndex++));
				Date ts = rs.getTimestamp(columnIndex++);
				int tseCode = rs.getInt(columnIndex++) ;
				// The error field stays unset for code 0, which is also what a NULL code reads as.
				if (tseCode!=0) {
					salesInv.setTseTaFehler(tseCode+" ");
				}
				String tsePosId = rs.getString(columnIndex++);
				if (tsePosId != null) {
					salesInv.setTseId(tseCodeToIdMap.get(tsePosId));
					// Same rule as for payments: the transaction number text must parse as an
					// integer, or the export stops.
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
			throw new RuntimeException(e);
		}
		finally {
			close(ps);
			close(rs);
		}
		return salesInvs;
	}
	
	/**
	 * Works like getTseTransaktionen for purchase invoices, appending to the given list with Purch
	 * receipt ids.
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
			throw new RuntimeException(e);
		}
		finally {
			close(ps);
			close(rs);
		}
		return transactions;
	}

	/**
	 * Returns the symbol from the first matching row, or null when nothing matches; a
	 * failing query reaches the caller.
	 */
	private String getCurrencyCd(Connection connection, Integer tenantNo, String posCd) {

		// Goes from the business unit whose pos_cd_hint equals the register code, through its
		// department, to the department's currency. There is no ORDER BY, so when several units
		// match, the database decides which row comes first.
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
					throw new RuntimeException(e);
				}
				finally {
					close(ps);
					close(rs);
				}
				return null;

	}

	/**
	 * Loads every tax row of the company behind the register's business unit, grouped by
	 * valid_from: each outer key holds the codes that start at that time, so one code can appear
	 * under several keys. The rate maps to a tax key with a tolerance of 0.0001: 0 gives
	 * Umsatzsteuerfrei, 19 and 16 ZeitpunktErfassungGVallgSteuersatz, 7 and 5
	 * ZeitpunktErfassungGVermSteuersatz, and anything else UmsatzsteuerNichtErmittelbar.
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
				// validTo stays unset for NULL, which createClosings treats as valid until further
				// notice.
				if (rs.getObject(columnIndex) != null) {
					stammCoreTax.setValidTo(rs.getTimestamp(columnIndex));
				}
				columnIndex++;
				// map the tax rate to a VAT id
				if (Math.abs(stammCoreTax.getTaxRatePercent() - 0) < 0.0001 ) {
					// Example: 19.00005 still maps like 19, while 19.5 maps to
					// UmsatzsteuerNichtErmittelbar.
					stammCoreTax.setUstId(UmsatzSteuerSchluessel.Umsatzsteuerfrei);
				} else if (Math.abs(stammCoreTax.getTaxRatePercent() - 19) < 0.0001 ) {
					stammCoreTax.setUstId(UmsatzSteuerSchluessel.ZeitpunktErfassungGVallgSteuersatz);
				} else if (Math.abs(stammCoreTax.getTaxRatePercent() - 16) < 0.0001 ) {
					stammCoreTax.setUstId(UmsatzSteuerSchluessel.ZeitpunktErfassungGVallgSteuersatz);
				} else if (Math.abs(stammCoreTax.getTaxRatePercent() - 7) < 0.0001 ) {
					stammCoreTax.setUstId(UmsatzSteuerSchluessel.ZeitpunktErfassungGVermSteuersatz);
				} else  if (Math.abs(stammCoreTax.getTaxRatePercent() - 5) < 0.0001 ) {
					stammCoreTax.setUstId(UmsatzSteuerSchluessel.ZeitpunktErfassungGVermSteuersatz);
				}
				else {
					stammCoreTax.setUstId(UmsatzSteuerSchluessel.UmsatzsteuerNichtErmittelbar);					
				}
				
				
				// A NULL valid_from would be a null TreeMap key, which get and put reject with
				// NullPointerException.
				HashMap<String, StammCoreTax> taxesList = taxdays.get(ts);
				if (taxesList == null) {
					taxesList = new HashMap<String, StammCoreTax>();
					taxdays.put(ts, taxesList);
				}
				// A code repeated under the same valid_from keeps only the later row.
				taxesList.put(stammCoreTax.getTaxCd(), stammCoreTax);

			}
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
		finally {
			close(ps);
			close(rs);
		}
		return taxdays;
	}

	/**
	 * Null-tolerant close that swallows any SQLException, so cleanup in a finally block never
	 * replaces the exception already in flight.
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

	/**
	 * Same rule for result sets: null is ignored and close errors are dropped.
	 */
	public static void close(ResultSet r) {
		if (r != null) {
			try {
				r.close();
			}
			catch (SQLException e) {
			}
		}
	}


	/**
	 * Opens a SQL Server connection on port 1433 to the given host and database with credentials
	 * fixed in this method, through getConnection.
	 */
	public Connection connectDB(String dbIp, String dbName) throws Exception {
		String dbdriverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		String url    = "jdbc:sqlserver://"+dbIp+";portNumber=1433;"
				+ "databaseName=" + dbName;
		String uid    = "sa";
		String pwd    = "DB_PASSWORD_PLACEHOLDER";
		return getConnection(dbdriverName, url, uid, pwd);

	}
	/**
	 * Opens an embedded Derby database by name; create=true makes Derby create it when it does not
	 * exist yet. Empty user and password are passed.
	 */
	public Connection connectDBDerby(String dbIp, String dbName) throws Exception {
		String dbdriverName = "org.apache.derby.jdbc.EmbeddedDriver";
		String url    = "jdbc:derby:"+ dbName + ";create=true";
		String uid    = "";
		String pwd    = "";
		return getConnection(dbdriverName, url, uid, pwd);
	}
	/**
	 * Loads the driver class by name so DriverManager can find it, then opens the connection with
	 * autocommit off. The caller owns the connection, and its open transaction lasts until the
	 * caller commits, rolls back or closes it.
	 */
	public Connection getConnection(String driver, String url, String uid, String pwd) throws SQLException,
			ClassNotFoundException {
		Class.forName(driver);
		Connection connection = DriverManager.getConnection(url, uid, pwd);
		connection.setAutoCommit(false);
		return connection;
	}

}
