/*
 * Builds one business day of one till in a test database, runs createZip over it and checks the
 * unzipped result. The checks cover the file list named by index.xml, the validity of index.xml
 * against the bundled DTD, and single CSV cells holding totals, signs, tax keys, payment sums and
 * TSE data. A second test checks that TSE rows of purchase invoices are numbered by booking time,
 * not by serial. A third test serializes one subitem bean and compares its CSV header and line.
 * The helpers ins, unzip and row insert fixture rows, read the zip into a name-to-text map and
 * find one CSV row by a column value.
 */
package de.mibetix.dsfinvk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import de.mibetix.dsfinvk.beans.BonposZusatzinfo;
import de.mibetix.dsfinvk.utils.CSVSerializer;
import de.mibetix.pos.TestDb;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One day of one till (two invoices, the second a return of part of the first, their payments and
 * the cash transit that empties the drawer at the day's end), exported through createZip.
 */
class GetDSKFINVExportTest {

	/**
	 * Every timestamp made by ts falls on this day, so all fixture rows lie inside the export
	 * window.
	 */
	static final LocalDate DAY = LocalDate.of(2025, 3, 14);
	/**
	 * The fixture stores the certificate, public key and serial in URL-safe Base64, so the
	 * assertions can show how the export re-encodes each one.
	 */
	static final Base64.Encoder URL = Base64.getUrlEncoder();

	@Test
	void exportsOneDayOfOneTill() throws Exception {
		// A real P-256 key pair gives the certificate and public key valid encodings.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
		kpg.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair kp = kpg.generateKeyPair();
		X500Name dn = new X500Name("CN=TSE P1");
		// The certificate is self-signed, with subject equal to issuer and validity from midnight
		// to 23:00 of the test day.
		byte[] cert = new JcaX509v3CertificateBuilder(dn, BigInteger.ONE, ts(0, 0), ts(23, 0), dn, kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())).getEncoded();
		// The serial is the 32-byte SHA-256 of the encoded public key; it goes in as Base64 and is
		// expected back as hex in tse.csv.
		byte[] serial = MessageDigest.getInstance("SHA-256").digest(kp.getPublic().getEncoded());
		String publicKey = URL.encodeToString(kp.getPublic().getEncoded());

		final Map<String, String> zip;
		try (Connection c = TestDb.open()) {
			fillDay(c, URL.encodeToString(cert), publicKey, URL.encodeToString(serial));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zos = new ZipOutputStream(out)) {
				// The window runs from midnight of the day to the start of the next day, for
				// tenant 771 and till P1.
				new GetDSKFINVExport().createZip(zos, c, 771, "P1", ts(0, 0), java.sql.Date.valueOf(DAY.plusDays(1)));
			}
			// The zip is read only after the ZipOutputStream has closed, because closing it writes
			// the central directory the reader needs.
			zip = unzip(out.toByteArray());
		}

		// index.xml names every CSV the zip holds
		TreeSet<String> expected = new TreeSet<>(List.of("index.xml", "gdpdu-01-09-2004.dtd"));
		Matcher m = Pattern.compile("<URL>(.*?)</URL>").matcher(zip.get("index.xml"));
		while (m.find()) {
			expected.add(m.group(1));
		}
		// 22 is index.xml and the DTD plus 20 listed URLs; comparing the sets also fails on any
		// entry index.xml does not name.
		assertEquals(22, expected.size());
		assertEquals(expected, new TreeSet<>(zip.keySet()));
		// and is valid by the DTD beside it
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		// The resolver ignores the public and system ids and always supplies the DTD from the zip,
		// so validation needs no network.
		db.setEntityResolver((pub, sys) -> new InputSource(new StringReader(zip.get("gdpdu-01-09-2004.dtd"))));
		// A validating parser only reports validity errors to its handler; rethrowing them makes
		// an invalid index.xml fail the test.
		db.setErrorHandler(new DefaultHandler() {
			@Override
			public void error(SAXParseException e) throws SAXParseException {
				throw e;
			}
		});
		db.parse(new InputSource(new StringReader(zip.get("index.xml"))));

		Map<String, String> kasse = row(zip, "cashregister.csv", "Z_KASSE_ID", "P1");
		// One closing covers the whole day, so its Z_NR is 1.
		assertEquals("1", kasse.get("Z_NR"));

		Map<String, String> tse = row(zip, "tse.csv", "Z_KASSE_ID", "P1");
		assertEquals("1", tse.get("TSE_ID"));
		// The serial comes back as hex, the public key unchanged, and the certificate in standard
		// Base64 instead of the stored URL-safe form.
		assertEquals(Hex.encodeHexString(serial), tse.get("TSE_SERIAL"));
		assertEquals(publicKey, tse.get("TSE_PUBLIC_KEY"));
		assertEquals(Base64.getEncoder().encodeToString(cert), tse.get("TSE_ZERTIFIKAT_I"));
		assertEquals("ecdsa-plain-SHA256", tse.get("TSE_SIG_ALGO"));
		assertEquals("DE123456789", row(zip, "location.csv", "LOC_NAME", "Laden Mitte").get("LOC_USTID"));

		// 17,25 is the two positions of Inv1, 11.90 + 5.35, written with a decimal comma.
		assertEquals("17,25", row(zip, "transactions.csv", "BON_ID", "Inv1").get("UMS_BRUTTO"));
		Map<String, String> ret = row(zip, "transactions.csv", "BON_ID", "Inv2");
		// The return is stored with a positive total of 5.35 but exported negative and marked as
		// storno, with a reference back to Inv1.
		assertEquals("-5,35", ret.get("UMS_BRUTTO"));
		assertEquals("1", ret.get("BON_STORNO"));
		assertEquals("Inv1", row(zip, "references.csv", "BON_ID", "Inv2").get("REF_BON_ID"));
		// The cash transit payment, which has no invoice, becomes a transaction of its own, with
		// the 1.90 taken out shown as negative.
		assertEquals("-1,90", row(zip, "transactions.csv", "BON_ID", "Pay1_4_1").get("UMS_BRUTTO"));

		Map<String, String> line = row(zip, "lines.csv", "ART_NR", "A");
		assertEquals("2,000", line.get("MENGE"));
		// 5,95000 is the position gross 11.90 divided by the quantity 2: 2 × 6.45 = 12.90, less
		// the 1.00 rebate.
		assertEquals("5,95000", line.get("STK_BR"));
		assertEquals("-5,35000", row(zip, "lines_vat.csv", "BON_ID", "Inv2").get("POS_BRUTTO"));
		// Tax code E at 7 % is exported as VAT key 2, matching vat.csv below.
		assertEquals("2", row(zip, "lines_vat.csv", "BON_ID", "Inv2").get("UST_SCHLUESSEL"));
		assertEquals("-1,00000", row(zip, "itemamounts.csv", "TYP", "Rabatt").get("PF_BRUTTO"));

		assertEquals("19,00", row(zip, "vat.csv", "UST_SCHLUESSEL", "1").get("UST_SATZ"));
		assertEquals("7,00", row(zip, "vat.csv", "UST_SCHLUESSEL", "2").get("UST_SATZ"));
		// Rate A ended before the export day, so vat.csv must not list it.
		assertFalse(zip.get("vat.csv").contains(";Alt;"), "the rate that ended in 2020 is no rate of the day: " + zip.get("vat.csv"));
		assertEquals("-0,35000", row(zip, "transactions_vat.csv", "BON_ID", "Inv2").get("BON_UST"));
		assertEquals("2", row(zip, "transactions_vat.csv", "BON_ID", "Inv2").get("UST_SCHLUESSEL"));

		Map<String, String> refund = row(zip, "datapayment.csv", "BON_ID", "Inv2");
		assertEquals("Bar", refund.get("ZAHLART_TYP"));
		assertEquals("-5,35", refund.get("ZAHLWAEH_BETRAG"));
		// ECKarte gets the 10.00 payment without change. The cash rows net to zero: 10.00 − 2.75
		// change − 5.35 refund − 1.90 transit = 0,00.
		assertEquals("10,00", row(zip, "payment.csv", "ZAHLART_TYP", "ECKarte").get("Z_ZAHLART_BETRAG"));
		assertEquals("0,00", row(zip, "payment.csv", "ZAHLART_TYP", "Bar").get("Z_ZAHLART_BETRAG"));
		assertEquals("10,00", row(zip, "cashpoint_closing.csv", "Z_NR", "1").get("Z_SE_ZAHLUNGEN"));

		Map<String, String> ta = row(zip, "transactions_tse.csv", "BON_ID", "Inv2");
		assertEquals("1", ta.get("TSE_ID"));
		// TSE_TANR is the tse_transaction value stored for Inv2, and the signature is copied as it
		// stands.
		assertEquals("12", ta.get("TSE_TANR"));
		assertEquals("Kassenbeleg-V1", ta.get("TSE_TA_VORGANSART"));
		assertEquals("SIG12", ta.get("TSE_TA_SIG"));
	}

	/** Two purchases of one day signed by two TSEs, the later one's serial sorting first. */
	@Test
	void purchaseTseChangesFollowTheBookingTime() throws Exception {
		// The two purchase TSE rows carry serials BBBB (09:00) and AAAA (15:00), so sorting by
		// serial would swap them.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (Connection c = TestDb.open(); ZipOutputStream zos = new ZipOutputStream(out)) {
			ins(c, "purchase_invs(tenant_no,pos_cd,purchase_inv_id,purchase_inv_create_ts,total_gross_price)", 771, "P1", 1, ts(9, 0), 1.0);
			ins(c, "purchase_invs(tenant_no,pos_cd,purchase_inv_id,purchase_inv_create_ts,total_gross_price)", 771, "P1", 2, ts(15, 0), 2.0);
			String pit = "purchase_inv_transactions(tenant_no,pos_cd,purchase_inv_transaction_id,purchase_inv_id,purchase_inv_transaction_ts,tse_serial)";
			ins(c, pit, 771, "P1", 1L, 1, ts(9, 0), "BBBB");
			ins(c, pit, 771, "P1", 2L, 2, ts(15, 0), "AAAA");
			new GetDSKFINVExport().createZip(zos, c, 771, "P1", ts(0, 0), java.sql.Date.valueOf(DAY.plusDays(1)));
		}
		Map<String, String> zip = unzip(out.toByteArray());
		// The expected values are the hex forms of the two Base64 serials; Z_NR 1 belongs to the
		// earlier booking.
		assertEquals("041041", row(zip, "tse.csv", "Z_NR", "1").get("TSE_SERIAL"));
		assertEquals("000000", row(zip, "tse.csv", "Z_NR", "2").get("TSE_SERIAL"));
	}

	@Test
	void subitemsHaveTheColumnsOfIndexXml() throws Exception {
		BonposZusatzinfo zi = new BonposZusatzinfo();
		zi.setzKasseId("P1");
		zi.setZiArtNr("A");
		zi.setZiMenge(2.0);
		// Lines are split on CRLF or a lone CR, as in the helper row.
		String[] csv = new CSVSerializer().toCSV(";", new Object[] { zi }, BonposZusatzinfo.getSortTable(), BonposZusatzinfo.provideFormatList()).split("\r\n?");
		assertEquals("Z_KASSE_ID;Z_ERSTELLUNG;Z_NR;BON_ID;POS_ZEILE;ZI_ART_NR;ZI_GTIN;ZI_NAME;ZI_WARENGR_ID;ZI_WARENGR;ZI_MENGE;ZI_FAKTOR;ZI_EINHEIT;"
				+ "ZI_UST_SCHLUESSEL;ZI_BASISPREIS_BRUTTO;ZI_BASISPREIS_NETTO;ZI_BASISPREIS_UST;", csv[0]);
		// Unset fields stay empty, ZI_MENGE 2.0 is written with five decimals and a comma, and
		// every line ends with ";".
		assertEquals("P1;;;;;A;;;;;2,00000;;;;;;;", csv[1]);
	}

	static Timestamp ts(int h, int min) {
		// Local date-time of the test day, with no time-zone conversion.
		return Timestamp.valueOf(DAY.atTime(h, min));
	}

	/** Master data, the TSE, two invoices with positions, taxes, TSE rows and payments, a cash transit. */
	static void fillDay(Connection c, String cert, String publicKey, String serial) throws Exception {
		// Master data comes first: business unit, department, currency, the three taxes, the
		// transit account and the till's TSE.
		ins(c, "businessunits(tenant_no,company_no,department_no,businessunit_no,pos_cd_hint)", 771, 1, 1, 1, "P1");
		ins(c, "departments(tenant_no,company_no,department_no,currency_cd)", 771, 1, 1, "EUR");
		ins(c, "currencies(tenant_no,currency_cd,currency_symbol)", 771, "EUR", "EUR");
		Timestamp from = Timestamp.valueOf("2007-01-01 00:00:00");
		ins(c, "taxes(tenant_no,company_no,tax_cd,valid_from,tax_nm,tax_rate_percent)", 771, 1, "N", from, "Normal", 19.0);
		ins(c, "taxes(tenant_no,company_no,tax_cd,valid_from,tax_nm,tax_rate_percent)", 771, 1, "E", from, "Ermäßigt", 7.0);
		// Only this tax has valid_to, which ends it before the export day.
		ins(c, "taxes(tenant_no,company_no,tax_cd,valid_from,tax_nm,tax_rate_percent,valid_to)", 771, 1, "A", from, "Alt", 16.0, Timestamp.valueOf("2020-12-31 00:00:00"));
		ins(c, "simple_accounts(tenant_no,company_no,department_no,simple_acct_cd,simple_acct_type,simple_acct_nm)", 771, 1, 1, "1360", 3, "Geldtransit");
		ins(c, "pos_tse(tenant_no,pos_cd,public_key,serial_number,certificate)", 771, "P1", publicKey, serial, cert);

		String inv = "sales_invs(tenant_no,pos_cd,sales_inv_id,sales_inv_ts,sales_inv_type,cancel_for_sales_inv_id,cancel_for_sales_inv_ts,"
				+ "total_gross_price,employee_no,employee_nm,bu_nm_1,bu_street,bu_postal_cd,bu_city,bu_country_cd,bu_tax_id,bu_eu_tax_id)";
		// Inv2 has type 2 and points at Inv1 through the id and timestamp that the references.csv
		// check relies on.
		ins(c, inv, 771, "P1", 1, ts(10, 0), 1, null, null, 17.25, 7, "Eva", "Laden Mitte", "Hauptstr. 1", "10115", "Berlin", "DE", "30/123/45678", "DE123456789");
		ins(c, inv, 771, "P1", 2, ts(11, 0), 2, 1, ts(10, 0), 5.35, 7, "Eva", "Laden Mitte", "Hauptstr. 1", "10115", "Berlin", "DE", "30/123/45678", "DE123456789");
		String pos = "sales_inv_positions(tenant_no,pos_cd,sales_inv_id,sales_inv_position_id,item_cd,item_nm,amount,stockable,item_price,"
				+ "applied_pos_rebate_price,position_gross_price,position_tax_price,position_net_price,tax_cd)";
		// Position A: 2 × 6.45 − 1.00 = 11.90 gross, which splits into 10.00 net and 1.90 tax.
		ins(c, pos, 771, "P1", 1, 1, "A", "Schere", 2.0, 1, 6.45, -1.0, 11.90, 1.90, 10.00, "N");
		ins(c, pos, 771, "P1", 1, 2, "B", "Buch", 1.0, 1, 5.35, null, 5.35, 0.35, 5.00, "E");
		ins(c, pos, 771, "P1", 2, 1, "B", "Buch", 1.0, 1, 5.35, null, 5.35, 0.35, 5.00, "E");
		String tax = "sales_inv_tax_totals(tenant_no,pos_cd,sales_inv_id,tax_cd,total_gross_price,total_tax_price,total_net_price)";
		ins(c, tax, 771, "P1", 1, "N", 11.90, 1.90, 10.00);
		ins(c, tax, 771, "P1", 1, "E", 5.35, 0.35, 5.00);
		ins(c, tax, 771, "P1", 2, "E", 5.35, 0.35, 5.00);

		// The %s slots take the table prefix, the id column and the timestamp prefix, so the same
		// column list serves other TSE tables.
		String tse = "(tenant_no,pos_cd,%s_transaction_id,%s,%s_transaction_ts,tse_code,tse_pos_id,tse_transaction,tse_start,tse_stop,"
				+ "tse_log_type,tse_signature,tse_serial,tse_public_key,tse_time_format,tse_hash_alg)";
		String sit = "sales_inv_transactions" + String.format(tse, "sales_inv", "sales_inv_id", "sales_inv");
		ins(c, sit, 771, "P1", 1L, 1, ts(10, 0), 0, "P1", "11", ts(9, 59), ts(10, 0), "Kassenbeleg-V1", "SIG11", serial, publicKey, "unixTime", "ecdsa-plain-SHA256");
		ins(c, sit, 771, "P1", 2L, 2, ts(11, 0), 0, "P1", "12", ts(10, 59), ts(11, 0), "Kassenbeleg-V1", "SIG12", serial, publicKey, "unixTime", "ecdsa-plain-SHA256");

		String pay = "pos_payments(tenant_no,pos_cd,drawer_no,pos_session_id,pos_payment_id,payment_booking_ts,payment_type,payment_direction,"
				+ "payment,payment_change,payment_tip,sales_inv_id,contra_acct_cd,employee_nm)";
		// Payments 1 and 2 pay Inv1 (10.00 + 10.00 − 2.75 change = 17.25), payment 3 refunds Inv2
		// and payment 4 is the day-end transit.
		ins(c, pay, 771, "P1", 1, 1, 1, ts(10, 0), 4, 1, 10.00, 0.0, 0.0, 1, null, "Eva");
		ins(c, pay, 771, "P1", 1, 1, 2, ts(10, 0), 1, 1, 10.00, 2.75, 0.0, 1, null, "Eva");
		ins(c, pay, 771, "P1", 1, 1, 3, ts(11, 0), 1, 2, 5.35, 0.0, 0.0, 2, null, "Eva");
		// The transit has no invoice; its contra account 1360 is the simple account inserted
		// above.
		ins(c, pay, 771, "P1", 1, 1, 4, ts(18, 0), 1, 2, 1.90, 0.0, 0.0, null, "1360", "Eva");
		String ppt = "pos_payment_transactions(tenant_no,pos_cd,payment_transaction_id,drawer_no,pos_session_id,pos_payment_id,payment_transaction_ts,"
				+ "tse_code,tse_pos_id,tse_transaction,tse_start,tse_stop,tse_log_type,tse_signature,tse_serial,tse_public_key,tse_time_format,tse_hash_alg)";
		// Payment 4 gets its own TSE row, so transactions_tse.csv can hold a row for the transit
		// too.
		ins(c, ppt, 771, "P1", 1L, 1, 1, 4, ts(18, 0), 0, "P1", "13", ts(17, 59), ts(18, 0), "Kassenbeleg-V1", "SIG13", serial, publicKey, "unixTime", "ecdsa-plain-SHA256");
	}

	static void ins(Connection c, String tableCols, Object... values) throws Exception {
		// One placeholder per value, so at least one value is needed: repeat throws for a negative
		// count.
		String qs = "?" + ",?".repeat(values.length - 1);
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + tableCols + " VALUES (" + qs + ")")) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] == null) {
					// setNull needs a SQL type, which comes from the statement's parameter
					// metadata for that column.
					ps.setNull(i + 1, ps.getParameterMetaData().getParameterType(i + 1));
				} else {
					ps.setObject(i + 1, values[i]);
				}
			}
			ps.executeUpdate();
		}
	}

	static Map<String, String> unzip(byte[] data) throws Exception {
		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				// Entries are decoded with the platform's default charset.
				entries.put(e.getName(), new String(in.readAllBytes()));
			}
		}
		return entries;
	}

	/** The row of a CSV whose column key holds value, as column name to value. */
	static Map<String, String> row(Map<String, String> zip, String file, String key, String value) {
		List<String[]> lines = new ArrayList<>();
		for (String l : zip.get(file).split("\r\n?")) {
			// The limit -1 keeps trailing empty fields, so every line has as many fields as the
			// header.
			lines.add(l.split(";", -1));
		}
		String[] head = lines.get(0);
		for (String[] l : lines.subList(1, lines.size())) {
			Map<String, String> r = new HashMap<>();
			// head.length − 1 skips the empty field after each line's final ";".
			for (int i = 0; i < head.length - 1; i++) {
				r.put(head[i], l[i]);
			}
			if (value.equals(r.get(key))) {
				return r;
			}
		}
		// The message includes the whole file, so a failed lookup shows what the export actually
		// wrote.
		throw new AssertionError(file + " has no row with " + key + "=" + value + ":\n" + zip.get(file));
	}
}
