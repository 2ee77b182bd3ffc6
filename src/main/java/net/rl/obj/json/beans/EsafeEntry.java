package net.rl.obj.json.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * One backup or TSE archive, in the eSafe store (id, fileTs in epoch ms) or in the local TSE
 * backup directory (localPathPart "yyyy-MM/dd").
 */
public class EsafeEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private Date date;
    private Long fileTs;
    private String localPathPart;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getFileTs() {
        return fileTs;
    }

    public void setFileTs(Long fileTs) {
        this.fileTs = fileTs;
    }

    public String getLocalPathPart() {
        return localPathPart;
    }

    public void setLocalPathPart(String localPathPart) {
        this.localPathPart = localPathPart;
    }

}
