/*
 * Holds the TSE's status answer as a plain serializable bean with nine fields. Each field has a
 * getter and a setter that store and return the value as given, with no checks or conversions.
 * Every field starts null, so a caller must allow for any of them to be missing.
 */
package net.rl.obj.json.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * The status of the TSE as its service answers {@code GET <tse-url>/tse/status}: serial number
 * and certificate in URL-safe Base64, the certificate's expiry in UTC.
 */
public class TseStatus implements Serializable {

    /**
     * Stays at 1 while fields change; Java serialization then matches fields by name, so a field
     * that an older stream lacks is left null on reading.
     */
    private static final long serialVersionUID = 1L;

    private String serialNumber;
    private String certificate;
    /**
     * This is the only field that is not a String. The Base64 texts are kept exactly as they were
     * set, undecoded.
     */
    private Date certificateExpirationDate;
    private String publicKey;
    private String clientId;
    private String signatureAlgorithm;
    private String timeFormat;
    private String type;
    private String version;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    /**
     * Returns the stored Date object itself. Date is mutable, so changing the returned object also
     * changes this status.
     */
    public Date getCertificateExpirationDate() {
        return certificateExpirationDate;
    }

    public void setCertificateExpirationDate(Date certificateExpirationDate) {
        this.certificateExpirationDate = certificateExpirationDate;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
