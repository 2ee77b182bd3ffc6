package de.mibetix.esafe.beans;

import java.util.Date;
import java.io.Serializable;

/**
 * Announces a till backup file to the eSafe store over the object protocol: the station, the
 * backup context and the file (name, code, time); the file itself is sent with it by
 * HttpObjClient.executeUpload.
 */
public class TPosBackupUpload implements Serializable {

    private static final long serialVersionUID = 1L;

    private String esafeContextCd;
    private String esafeContextNm;
    private String fileCd;
    private String fileName;
    private Date fileTs;
    private EsafeStation esafeStation = new EsafeStation();

    public EsafeStation getEsafeStation() {
        return this.esafeStation;
    }

    public String getEsafeContextCd() {
        return this.esafeContextCd;
    }

    public void setEsafeContextCd(String esafeContextCd) {
        this.esafeContextCd = esafeContextCd;
    }

    public String getEsafeContextNm() {
        return this.esafeContextNm;
    }

    public void setEsafeContextNm(String esafeContextNm) {
        this.esafeContextNm = esafeContextNm;
    }

    public String getFileCd() {
        return this.fileCd;
    }

    public void setFileCd(String fileCd) {
        this.fileCd = fileCd;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getFileTs() {
        return this.fileTs;
    }

    public void setFileTs(Date fileTs) {
        this.fileTs = fileTs;
    }
}
