package de.mibetix.dsfinvk;

import de.mibetix.dsfinvk.beans.BonRefenzen;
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
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;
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

	SimpleDateFormat sdfFileNm = new SimpleDateFormat("yyyyMMdd");
	SimpleDateFormat sdf = new SimpleDateFormat("DD.MM.YYYY");
	/**
	 * Z writes the offset without a colon, e.g. +0100.
	 */
	SimpleDateFormat sdfISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);

	/**
	 * German grouping and decimal marks, e.g. 1234.5 becomes "1.234,5".
	 */
	NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);

	/**
	 * df is the same object as nf, so pattern changes affect both.
	 */
	DecimalFormat df = (DecimalFormat) nf;

	String taxonomieVersion = "2.3";

	Vector<BonRefenzen> bonReferences = new Vector<>();


	HashMap<String, Integer> tseCodeToIdMap = new HashMap<>();
	int tseIdCnt = 1;


	public static void main(String[] args) {
		GetDSKFINVExport getIDEA = new GetDSKFINVExport();

		Integer tenantNo = 771;
		String posCd = "P1";
		Calendar cal = Calendar.getInstance();

		// Months are zero-based, so 0 is January; the time of day stays at the current time.
		cal.set(2025, 0, 1);
		Date fromTs = cal.getTime();
		cal.set(2026, 0, 1);
		Date toTs = cal.getTime();

		getIDEA.createZip(tenantNo, posCd, fromTs, toTs);
	}


	public void createZip(
		Integer tenantNo
		, String posCd
		, Date fromTs
		, Date toTs
		) {

		ZipOutputStream zip = null;
		try {

			boolean local = true;
			boolean planet11 = false;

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

			// With the values from main: DSKFINV_771_P1_20250101-20260101.zip.
			String fileName = "DSKFINV_" + tenantNo + "_" + posCd + "_" + sdfFileNm.format(fromTs) + "-" + sdfFileNm.format(toTs)+ ".zip";
			System.out.println("Create File: " + fileName);

			Connection c = connectDB(dbIp, dbName);
			// The folder must exist; otherwise the stream fails and the error is only printed.
			File zipTemp = new File("C:\\dev\\PosDsfinvkJWSExporte\\dsfinvk_2_3", fileName);
			zip = new ZipOutputStream(new FileOutputStream(zipTemp));

			String customerSpecificUrl = "filesv23";
			String dtdFilename = "gdpdu-01-09-2004.dtd";
			this.readData(zip, c, tenantNo, posCd, fromTs, toTs, customerSpecificUrl, dtdFilename, true);
		} catch (Exception e) {
			e.printStackTrace();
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
		// An unknown curve name gives a null spec and the next lines throw.
		ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(curveParameter);
		KeyFactory kf = KeyFactory.getInstance("ECDSA", new BouncyCastleProvider());
		ECNamedCurveSpec params = new ECNamedCurveSpec(curveParameter, spec.getCurve(), spec.getG(), spec.getN());
		// pubKey must be an encoded point on that curve.
		ECPoint point = ECPointUtil.decodePoint(params.getCurve(), pubKey);
		ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(point, params);
		ECPublicKey pk = (ECPublicKey) kf.generatePublic(pubKeySpec);
		return pk;
	}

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

			// The caller owns zos; zip stays null, so nothing is closed here.
			this.readData(zos, c, tenantNo, posCd, fromTs, toTs, customerSpecificUrl, dtdFilename, false);
		} catch (Exception e) {
			e.printStackTrace();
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
		// Returns null for a null key or a key with no entry.
		if (tsePublicKey != null) {
			try {
				TseCert tseCert = tseCerts.get(tsePublicKey);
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


			while (rs.next()) {
				int columnIndex = 1;

				TseCert tCert = new TseCert();
				tCert.base64Cert = rs.getString(columnIndex++);
				tCert.base64PublicKey = rs.getString(columnIndex++);
				// Only the certificate and the stored key of this row are used; the map entry is
				// rebuilt from the parsed certificate.
				tCert.base64SerialNumber = rs.getString(columnIndex++);

				if (tCert.base64Cert != null) {

					// Convert
					byte[] data = Base64.getUrlDecoder().decode(tCert.base64Cert);

					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					CertificateFactory factory = CertificateFactory.getInstance("X.509");
					X509Certificate cert = (X509Certificate) factory.generateCertificate(bais);

					// Use MessageDigest to generate serial number (sha256 of public_key
					// Hex-encoded):
					MessageDigest md = MessageDigest.getInstance("SHA-256");
					TseCert tseCert = new TseCert();
					// The certificate is re-encoded as plain Base64 while the public key uses the
					// URL alphabet.
					tseCert.base64Cert = Base64.getEncoder().encodeToString(cert.getEncoded());
					tseCert.base64PublicKey = Base64.getUrlEncoder().encodeToString(cert.getPublicKey().getEncoded());
					// SHA-256 of the DER public key, 32 bytes, giving 64 lowercase hex characters.
					tseCert.hexSerialNumber = Hex.encodeHexString(md.digest(cert.getPublicKey().getEncoded()));

					// use the stored public key as key
					tseCerts.put(tCert.base64PublicKey, tseCert);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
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
				data = Files.readAllBytes(Paths.get("C:/dev/PosDsfinvkJWSExporte/pem/599566557bcfd69b5fc001ca9c7efe6aa806f12be24d58b18ecac0f769e7fd8e_X509.pem"));
			} catch (IOException e) {
				e.printStackTrace();
			}

			// If the read above failed, data is null and this throws, so the method returns an
			// empty map.
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			// The X.509 factory accepts PEM text as well as DER.
			X509Certificate cert = (X509Certificate) factory.generateCertificate(bais);

			// Use MessageDigest to generate serial number (sha256 of public_key Hex-encoded):
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			TseCert tseCert = new TseCert();
			tseCert.base64Cert = Base64.getEncoder().encodeToString(cert.getEncoded());
			tseCert.base64PublicKey = Base64.getUrlEncoder().encodeToString(cert.getPublicKey().getEncoded());
			tseCert.hexSerialNumber = Hex.encodeHexString(md.digest(cert.getPublicKey().getEncoded()));

			System.out.println("PKEY " + tseCert.base64PublicKey);
			System.out.println("CERT " + tseCert.base64Cert);
			System.out.println("SNO " + tseCert.hexSerialNumber);

			// use sn as key
			tseCerts.put(tseCert.hexSerialNumber, tseCert);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tseCerts;
	}

}
