package net.ixvavel.common.beans;

import java.io.Serializable;
import java.util.LinkedHashMap;

/** The settings of one page of the client: the page and the rights granted on it. */
public class PageConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pageName;
    private LinkedHashMap<String, Boolean> rights = new LinkedHashMap<String, Boolean>();

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public LinkedHashMap<String, Boolean> getRights() {
        return rights;
    }

    public void setRights(LinkedHashMap<String, Boolean> rights) {
        this.rights = rights;
    }

}
