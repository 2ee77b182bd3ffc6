package net.mibetix.pos.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * One price column of the price list editor: the sales item prices of an instance, by item code.
 */
public class JSTableColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, Vector<Object>> columnRows = new HashMap<String, Vector<Object>>();

    public HashMap<String, Vector<Object>> getColumnRows() {
        return this.columnRows;
    }
}
