package net.ixvavel.common.beans;

import java.io.Serializable;

/**
 * One page of a result list: rows [offset, offset + dataPerPage) of numResults rows.
 */
public class Paging implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_DATA_PER_PAGE = 50;

    private int offset;
    private int dataPerPage = DEFAULT_DATA_PER_PAGE;
    private int numResults;

    /**
     * The page to deliver of numResults rows: all rows when ignorePaging is set, else the
     * requested page (the first page of the default size when none is requested), moved back to
     * the last page when it starts behind the end.
     */
    public static Paging getResultPaging(int numResults, Paging requested, boolean ignorePaging) {
        Paging p = new Paging();
        p.numResults = numResults;
        if (ignorePaging) {
            p.dataPerPage = Math.max(numResults, 1);
            return p;
        }
        if (requested != null) {
            p.dataPerPage = requested.dataPerPage > 0 ? requested.dataPerPage : DEFAULT_DATA_PER_PAGE;
            p.offset = Math.max(requested.offset, 0);
        }
        if (p.offset >= numResults) {
            p.offset = numResults > 0 ? ((numResults - 1) / p.dataPerPage) * p.dataPerPage : 0;
        }
        return p;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getDataPerPage() {
        return dataPerPage;
    }

    public void setDataPerPage(int dataPerPage) {
        this.dataPerPage = dataPerPage;
    }

    public int getNumResults() {
        return numResults;
    }

}
