/*
 * Holds the description of a TSE: identifier, serial number, signature algorithm, log time format,
 * public key, a certificate stored in two parts, process data encoding and a Base64 certificate.
 * The copy constructor and hashCode read the same eight fields, so a fresh copy hashes the same as
 * its source. base64Cert takes part in neither, so it stays null in a copy.
 */
package de.mibetix.dsfinvk;

public class StammCoreTse {
	private String tseId;
	private String serialNumber;
	private String signatureAlgorithm;
	private String logTimeFormat;
	private String publicKey;
	private String certificateFirstPart;
	private String certificateSecondPart;
	private String processDataEncoding;
	private String base64Cert;
	
	public StammCoreTse() {
		super();
	}

	/**
	 * Expects a non-null source; the String references are taken over directly.
	 */
	public StammCoreTse(StammCoreTse tse) {
		super();
		this.tseId = tse.getTseId();
		this.serialNumber = tse.getSerialNumber();
		this.signatureAlgorithm = tse.getSignatureAlgorithm();
		this.logTimeFormat = tse.getLogTimeFormat();
		this.publicKey = tse.getPublicKey();
		this.certificateFirstPart = tse.getCertificateFirstPart();
		this.certificateSecondPart = tse.getCertificateSecondPart();
		this.processDataEncoding = tse.getProcessDataEncoding();
	}

	/**
	 * Folds the fields as result = 31*result + h, starting from 1, so the order of the lines
	 * changes the value. With every field null the result is 31^8, which wraps in int arithmetic
	 * to -1807454463.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.publicKey == null) ? 0 : this.publicKey.hashCode());
		result = prime * result + ((this.certificateFirstPart == null) ? 0 : this.certificateFirstPart.hashCode());
		result = prime * result + ((this.certificateSecondPart == null) ? 0 : this.certificateSecondPart.hashCode());
		result = prime * result + ((this.logTimeFormat == null) ? 0 : this.logTimeFormat.hashCode());
		result = prime * result + ((this.processDataEncoding == null) ? 0 : this.processDataEncoding.hashCode());
		result = prime * result + ((this.serialNumber == null) ? 0 : this.serialNumber.hashCode());
		result = prime * result + ((this.signatureAlgorithm == null) ? 0 : this.signatureAlgorithm.hashCode());
		result = prime * result + ((this.tseId == null) ? 0 : this.tseId.hashCode());
		return result;
	}

	public String getTseId() {
		return tseId;
	}

	public void setTseId(String tseId) {
		this.tseId = tseId;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public void setLogTimeFormat(String logTimeFormat) {
		this.logTimeFormat = logTimeFormat;
	}

	public String getProcessDataEncoding() {
		return processDataEncoding;
	}

	public void setProcessDataEncoding(String processDataEncoding) {
		this.processDataEncoding = processDataEncoding;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getCertificateFirstPart() {
		return certificateFirstPart;
	}

	public void setCertificateFirstPart(String certificateFirstPart) {
		this.certificateFirstPart = certificateFirstPart;
	}

	public String getCertificateSecondPart() {
		return certificateSecondPart;
	}

	public void setCertificateSecondPart(String certificateSecondPart) {
		this.certificateSecondPart = certificateSecondPart;
	}

	public String getLogTimeFormat() {
		return logTimeFormat;
	}

	public String getBase64Cert() {
		return base64Cert;
	}

	public void setBase64Cert(String base64Cert) {
		this.base64Cert = base64Cert;
	}

 

}
