/*
 * Holds a serializable copy of a PosTse record with the same eleven fields, from tenant and POS
 * code through certificate data to client id and type. Data moves between the two types in three
 * ways. toJsPosTse builds a new copy from a PosTse, setPosTseValues overwrites an existing
 * instance from one, and toPosTse builds a PosTse back from this object. Each of the three copies
 * every one of the eleven fields, so a field added here has to be added to all three to survive a
 * round trip. getKey builds a text key from only tenant, POS code and serial number.
 */
package net.ixvavel.pos.beans;

import de.mibetix.pos.beans.PosTse;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class GJSPosTse implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer tenantNo;

	private String posCd;

	private String serialNumber;

	private String publicKey;

	private String certificate;

	private Date certificateExpirationDate;

	private String version;

	private String timeFormat;

	private String signatureAlgorithm;

	private String clientId;

	private String type;

	public GJSPosTse() {
		super();
	}

	public Integer getTenantNo() {
		return this.tenantNo;
	}

	public void setTenantNo(Integer tenantNo) {
		this.tenantNo = tenantNo;
	}

	public String getPosCd() {
		return this.posCd;
	}

	public void setPosCd(String posCd) {
		this.posCd = posCd;
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getPublicKey() {
		return this.publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getCertificate() {
		return this.certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public Date getCertificateExpirationDate() {
		return this.certificateExpirationDate;
	}

	public void setCertificateExpirationDate(Date certificateExpirationDate) {
		this.certificateExpirationDate = certificateExpirationDate;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTimeFormat() {
		return this.timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getSignatureAlgorithm() {
		return this.signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public String getClientId() {
		return this.clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Joins tenant, POS code and serial number with semicolons. For example, tenant 3, POS "K1"
	 * and serial "A7" give "3;K1;A7". Java string concatenation writes a null part as the text
	 * "null", so an empty record gives "null;null;null". Two objects that differ only in the other
	 * eight fields get the same key.
	 */
	public String getKey() {
		String s = "";
		s += "" + getTenantNo();
		s += ";" + getPosCd();
		s += ";" + getSerialNumber();
		return s;
	}

	/**
	 * Static factory that reads every getter of the source into a fresh instance. A null argument
	 * fails with a NullPointerException on the first getter call.
	 */
	public static GJSPosTse toJsPosTse(PosTse posTse) {
		GJSPosTse jsPosTse = new GJSPosTse();

		jsPosTse.setTenantNo(posTse.getTenantNo());
		jsPosTse.setPosCd(posTse.getPosCd());
		jsPosTse.setSerialNumber(posTse.getSerialNumber());
		jsPosTse.setPublicKey(posTse.getPublicKey());
		jsPosTse.setCertificate(posTse.getCertificate());
		jsPosTse.setCertificateExpirationDate(posTse.getCertificateExpirationDate());
		jsPosTse.setVersion(posTse.getVersion());
		jsPosTse.setTimeFormat(posTse.getTimeFormat());
		jsPosTse.setSignatureAlgorithm(posTse.getSignatureAlgorithm());
		jsPosTse.setClientId(posTse.getClientId());
		jsPosTse.setType(posTse.getType());

		return jsPosTse;
	}

	/**
	 * Overwrites all eleven fields in place, so null values in the source also clear the values
	 * held here.
	 */
	public void setPosTseValues(PosTse posTse) {

		this.setTenantNo(posTse.getTenantNo());
		this.setPosCd(posTse.getPosCd());
		this.setSerialNumber(posTse.getSerialNumber());
		this.setPublicKey(posTse.getPublicKey());
		this.setCertificate(posTse.getCertificate());
		this.setCertificateExpirationDate(posTse.getCertificateExpirationDate());
		this.setVersion(posTse.getVersion());
		this.setTimeFormat(posTse.getTimeFormat());
		this.setSignatureAlgorithm(posTse.getSignatureAlgorithm());
		this.setClientId(posTse.getClientId());
		this.setType(posTse.getType());

	}

	/**
	 * Reverse of toJsPosTse. It creates a new PosTse and fills the same eleven fields from this
	 * object's getters.
	 */
	public PosTse toPosTse() {

		PosTse posTse = new PosTse();

		posTse.setTenantNo(this.getTenantNo());
		posTse.setPosCd(this.getPosCd());
		posTse.setSerialNumber(this.getSerialNumber());
		posTse.setPublicKey(this.getPublicKey());
		posTse.setCertificate(this.getCertificate());
		posTse.setCertificateExpirationDate(this.getCertificateExpirationDate());
		posTse.setVersion(this.getVersion());
		posTse.setTimeFormat(this.getTimeFormat());
		posTse.setSignatureAlgorithm(this.getSignatureAlgorithm());
		posTse.setClientId(this.getClientId());
		posTse.setType(this.getType());

		return posTse;

	}

	public void doubleToString() {
	}

	public void stringToDouble() throws ParseException {
	}
}
