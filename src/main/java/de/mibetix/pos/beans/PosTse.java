/*
 * Holds the eleven fields of one row as a bean on top of TRow, with plain getters and setters, a
 * field-by-field comparison, a copy between two instances and a key built from three of the
 * fields. isEqual and copy cover the same eleven fields in the same order, so a new field must be
 * added to both. getKey uses only tenant number, POS code and public key, so two rows that differ
 * only in other fields get the same key.
 */
package de.mibetix.pos.beans;

import java.util.Date;

import net.taldatec.transaction.TRow;
import net.taldatec.util.Utils;

public class PosTse extends TRow {

    private static final long serialVersionUID = 1L;

    /**
     * First part of the key built by getKey.
     */
    private Integer tenantNo;

    private String posCd;

    private String publicKey;

    private String serialNumber;

    private String certificate;

    /**
     * The setter and getter store and hand out the same Date object, so changing it through one
     * reference changes it for every holder.
     */
    private Date certificateExpirationDate;

    private String version;

    private String timeFormat;

    private String signatureAlgorithm;

    private String clientId;

    private String type;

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

    public String getPublicKey() {
        return this.publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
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

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares the eleven fields with Utils.equals in declaration order and returns false at the
     * first mismatch, so the later fields are not read. The argument must not be null, because its
     * getters are called directly.
     */
    public boolean isEqual(PosTse o) {
        if (!Utils.equals(this.getTenantNo(), o.getTenantNo())) {
            return false;
        }
        if (!Utils.equals(this.getPosCd(), o.getPosCd())) {
            return false;
        }
        if (!Utils.equals(this.getPublicKey(), o.getPublicKey())) {
            return false;
        }
        if (!Utils.equals(this.getSerialNumber(), o.getSerialNumber())) {
            return false;
        }
        if (!Utils.equals(this.getCertificate(), o.getCertificate())) {
            return false;
        }
        if (!Utils.equals(this.getCertificateExpirationDate(), o.getCertificateExpirationDate())) {
            return false;
        }
        if (!Utils.equals(this.getVersion(), o.getVersion())) {
            return false;
        }
        if (!Utils.equals(this.getTimeFormat(), o.getTimeFormat())) {
            return false;
        }
        if (!Utils.equals(this.getSignatureAlgorithm(), o.getSignatureAlgorithm())) {
            return false;
        }
        if (!Utils.equals(this.getClientId(), o.getClientId())) {
            return false;
        }
        if (!Utils.equals(this.getType(), o.getType())) {
            return false;
        }
        return true;
    }

    /**
     * Reads nothing from this instance and writes every field of "to" from "from". The Date is
     * passed on as the same object, so both beans then share it.
     */
    public void copy(PosTse to, PosTse from) {
        to.setTenantNo(from.getTenantNo());
        to.setPosCd(from.getPosCd());
        to.setPublicKey(from.getPublicKey());
        to.setSerialNumber(from.getSerialNumber());
        to.setCertificate(from.getCertificate());
        to.setCertificateExpirationDate(from.getCertificateExpirationDate());
        to.setVersion(from.getVersion());
        to.setTimeFormat(from.getTimeFormat());
        to.setSignatureAlgorithm(from.getSignatureAlgorithm());
        to.setClientId(from.getClientId());
        to.setType(from.getType());
    }

    /**
     * Joins tenant number, POS code and public key, each run through getKeyMember, with ";"
     * between them, giving the form a;b;c. Changing the order or the separator changes every key
     * this bean produces.
     */
    @Override
    public String getKey() {
        // Starts empty so that only the second and third parts get a leading separator.
        String key = "";
        key += getKeyMember(this.getTenantNo());
        key += ";" + getKeyMember(this.getPosCd());
        key += ";" + getKeyMember(this.getPublicKey());
        return key;
    }
}
