package net.ixvavel.common.beans;

import java.io.Serializable;
import java.util.Vector;

/** The hits of a search, in the order they were added. */
public class SearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Vector<SearchResultEntry> data = new Vector<SearchResultEntry>();

    public Vector<SearchResultEntry> getData() {
        return data;
    }

    public void addData(SearchResultEntry entry) {
        this.data.add(entry);
    }

}
