/*
 * Wraps one search hit in an untyped data field, so the reader must cast it.
 */
package net.ixvavel.common.beans;

import java.io.Serializable;

/** One hit of a search. */
public class SearchResultEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

}
