package de.mibetix.pos.db;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;

/**
 * Reads the rows of a cached table that match a selector: every column whose property is set
 * (not null) in the selector must be equal. Each row is handed to processRow, until it answers
 * false.
 */
public abstract class AbstractTableReader {

    private final CacheTable table;
    private final Class<? extends TRow> rowClass;
    private final String where;
    private final List<Object> params = new ArrayList<Object>();

    public AbstractTableReader(Cache cache, String rowClassName, TRow selector) throws TransactException {
        this.table = cache.getCacheTable(rowClassName);
        try {
            this.rowClass = Class.forName(rowClassName).asSubclass(TRow.class);
            StringBuilder w = new StringBuilder("1 = 1");
            for (String column : this.table.getColumns().keySet()) {
                StringBuilder getter = new StringBuilder("get");
                for (String part : column.split("_")) {
                    getter.append(part.isEmpty() ? "" : Character.toUpperCase(part.charAt(0)) + part.substring(1));
                }
                Method m = selector.getClass().getMethod(getter.toString());
                Object value = m.invoke(selector);
                if (value != null) {
                    w.append(" AND ").append(column).append(" = ?");
                    this.params.add(value);
                }
            }
            this.where = w.toString();
        } catch (Exception ex) {
            throw new TransactException(14, ex);
        }
    }

    /** Reads the matching rows and hands them to processRow. */
    public void getRows(Connection c) throws TransactException {
        for (TRow row : TableRows.select(c, this.table, this.rowClass, this.where, this.params.toArray())) {
            if (!processRow(row)) {
                return;
            }
        }
    }

    /** Answers false to stop reading. */
    public abstract boolean processRow(TRow row);
}
