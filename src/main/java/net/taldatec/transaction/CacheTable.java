package net.taldatec.transaction;

import de.mibetix.catalog.PrimaryKeyColumn;
import de.mibetix.catalog.SqlType;
import de.mibetix.catalog.Table;
import de.mibetix.catalog.TableColumn;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.taldatec.util.Utils;

/**
 * A database table, whose rows map to row beans (the Cache keys it by their class name). Columns
 * keep their catalog order; column d_sales_inv_id maps to the bean property DSalesInvId
 * (getDSalesInvId/setDSalesInvId). Values are converted by the property's Java type (Boolean is
 * stored as 0/1, Date as TIMESTAMP or DATE) and always bound as JDBC parameters; names are never
 * quoted.
 */
public class CacheTable implements Serializable {

	private static final long serialVersionUID = 1L;

	/** option bit: nullable */
	public static final int NULLABLE = 1;

	/** option bit: primary key column */
	public static final int PRIMARY_KEY = 2;

	private final Table table;

	private String replication;

	private final Map<String, CacheTableIndex> indices = new LinkedHashMap<String, CacheTableIndex>();

	private final Map<String, CacheForeignKey> foreignKeys = new LinkedHashMap<String, CacheForeignKey>();

	/** per bean class: getter and setter of each column, in column order */
	private transient Map<Class<?>, Map<String, Method[]>> accessors;

	public CacheTable(String tableName) {
		this.table = new Table(tableName, null);
	}

	public String getTableName() {
		return this.table.getName();
	}

	/**
	 * The columns in catalog order; primary key columns are PrimaryKeyColumns.
	 */
	public Map<String, TableColumn> getColumns() {
		return this.table.getTableColumns();
	}

	public String getReplication() {
		return this.replication;
	}

	public void setReplication(String replication) {
		this.replication = replication;
	}

	/**
	 * Adds a column; options: NULLABLE, PRIMARY_KEY (bit 8 marks the tenant column, which needs
	 * nothing more here).
	 */
	public void addCacheTableColumn(String name, int sqlType, int length, int precision, int options) {
		SqlType type = new SqlType(sqlType, length, precision);
		this.table.addTableColumn((options & PRIMARY_KEY) != 0 ? new PrimaryKeyColumn(name, type)
				: new TableColumn(name, type, (options & NULLABLE) != 0));
		this.accessors = null;
	}

	/**
	 * Keeps a constant of the table; its javaType ("String" or "int") follows from the value, which
	 * a String constant keeps in quotes.
	 */
	public void addConstant(String javaType, String name, String value) {
		this.table.getConstants().put(name, value);
	}

	public CacheForeignKey addCacheForeignKey(String fkName, CacheTable refTable) {
		CacheForeignKey fk = new CacheForeignKey(fkName, this, refTable);
		this.foreignKeys.put(fkName, fk);
		return fk;
	}

	public Map<String, CacheTableIndex> getIndices() {
		return this.indices;
	}

	public Map<String, CacheForeignKey> getForeignKeys() {
		return this.foreignKeys;
	}

	/**
	 * INSERT INTO t (c1, ..., cn) VALUES (?, ..., ?)
	 */
	public String getInsertSQL() {
		return "INSERT INTO " + getTableName() + " (" + getColumnList(null) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(getColumns().size(), "?")) + ")";
	}

	/**
	 * CREATE TABLE in Derby's dialect; the flag has no effect (callers pass false).
	 */
	public String getCreateSQL(boolean flag) {
		return this.table.getCreateSQL();
	}

	/**
	 * "c1, c2, ..." in column order, each prefixed with "alias." when an alias is given.
	 */
	public String getColumnList(String alias) {
		StringBuilder b = new StringBuilder();
		for (String cn : getColumns().keySet()) {
			b.append(b.length() == 0 ? "" : ", ").append(alias == null ? "" : alias + ".").append(cn);
		}
		return b.toString();
	}

	/**
	 * Reads the columns in column order from rs, starting at startIndex, into row; returns the
	 * index after the last column read. SQL NULL sets null.
	 */
	public int getResult(TRow row, ResultSet rs, int startIndex) throws SQLException {
		int i = startIndex;
		for (Method[] a : accessors(row.getClass()).values()) {
			Method setter = a[1];
			if (setter != null) {
				Class<?> type = setter.getParameterTypes()[0];
				Object v = value(rs, i, type);
				if (v != null || !type.isPrimitive()) {
					invoke(setter, row, v);
				}
			}
			i++;
		}
		return i;
	}

	/**
	 * Reads the row with key's primary key into target and returns target. A missing row throws
	 * code 11, any other failure code 14.
	 */
	public TRow read(Connection c, TRow key, TRow target) throws TransactException {
		try (PreparedStatement ps = c.prepareStatement("SELECT " + getColumnList(null) + " FROM " + getTableName() + where())) {
			bind(ps, key, primaryKey(), 1);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new TransactException(11, "no row in " + getTableName() + " for key " + key.getKey());
				}
				getResult(target, rs, 1);
				return target;
			}
		} catch (SQLException | RuntimeException e) {
			throw new TransactException(14, e);
		}
	}

	/**
	 * Inserts every column of row; returns row. The flag has no effect (callers pass false).
	 */
	public TRow insert(Connection c, TRow row, boolean flag) throws TransactException {
		try (PreparedStatement ps = c.prepareStatement(getInsertSQL())) {
			bind(ps, row, new ArrayList<TableColumn>(getColumns().values()), 1);
			ps.executeUpdate();
			return row;
		} catch (SQLException | RuntimeException e) {
			throw new TransactException(14, e);
		}
	}

	/**
	 * Updates the row with row's primary key: every other column when oldRow is null, else only the
	 * columns whose values differ from oldRow. Returns row; a missing row throws code 11.
	 */
	public TRow update(Connection c, TRow row, TRow oldRow) throws TransactException {
		try {
			List<TableColumn> set = new ArrayList<TableColumn>();
			StringBuilder sql = new StringBuilder();
			for (TableColumn tc : getColumns().values()) {
				if (!(tc instanceof PrimaryKeyColumn) && (oldRow == null || !Utils.equals(get(row, tc), get(oldRow, tc)))) {
					set.add(tc);
					sql.append(sql.length() == 0 ? "" : ", ").append(tc.getName()).append(" = ?");
				}
			}
			if (set.isEmpty()) {
				return row;
			}
			try (PreparedStatement ps = c.prepareStatement("UPDATE " + getTableName() + " SET " + sql + where())) {
				bind(ps, row, primaryKey(), bind(ps, row, set, 1));
				if (ps.executeUpdate() == 0) {
					throw new TransactException(11, "no row in " + getTableName() + " for key " + row.getKey());
				}
			}
			return row;
		} catch (SQLException | RuntimeException e) {
			throw new TransactException(14, e);
		}
	}

	/**
	 * Deletes the row with key's primary key; returns key. A missing row throws code 11.
	 */
	public TRow delete(Connection c, TRow key) throws TransactException {
		try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + getTableName() + where())) {
			bind(ps, key, primaryKey(), 1);
			if (ps.executeUpdate() == 0) {
				throw new TransactException(11, "no row in " + getTableName() + " for key " + key.getKey());
			}
			return key;
		} catch (SQLException | RuntimeException e) {
			throw new TransactException(14, e);
		}
	}

	/**
	 * True when every key of where is a primary key column and no key of excluded is one.
	 */
	public boolean columnsInPrimKey(Hashtable<String, Object> where, Hashtable<String, Object> excluded) {
		for (String cn : where.keySet()) {
			if (!(getColumns().get(cn) instanceof PrimaryKeyColumn)) {
				return false;
			}
		}
		for (String cn : excluded.keySet()) {
			if (getColumns().get(cn) instanceof PrimaryKeyColumn) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the table has every column named in where.
	 */
	public boolean containsColumns(Hashtable<String, Object> where) {
		return getColumns().keySet().containsAll(where.keySet());
	}

	/**
	 * INSERT INTO t (c1, ..., cn) SELECT c1, ..., cn FROM t WHERE w = literal AND ..., with the
	 * columns of replace selected as their literal values: a copy of the matching rows.
	 */
	public String createInsertForTableDataCopy(Hashtable<String, Object> replace, Hashtable<String, Object> where) {
		StringBuilder select = new StringBuilder();
		for (String cn : getColumns().keySet()) {
			select.append(select.length() == 0 ? "" : ", ").append(replace.containsKey(cn) ? literal(replace.get(cn)) : cn);
		}
		return "INSERT INTO " + getTableName() + " (" + getColumnList(null) + ") SELECT " + select + " FROM " + getTableName()
				+ literals(where, " WHERE ", " AND ");
	}

	/**
	 * UPDATE t SET s = literal, ... WHERE w = literal AND ... over the table's columns.
	 */
	public String createUpdateForTableDataCopy(Hashtable<String, Object> set, Hashtable<String, Object> where) {
		return "UPDATE " + getTableName() + literals(set, " SET ", ", ") + literals(where, " WHERE ", " AND ");
	}

	/** "prefix c = literal sep c = literal ..." for the table's columns found in values, in column order */
	private String literals(Map<String, Object> values, String prefix, String separator) {
		StringBuilder b = new StringBuilder();
		for (String cn : getColumns().keySet()) {
			if (values.containsKey(cn)) {
				b.append(b.length() == 0 ? prefix : separator).append(cn).append(" = ").append(literal(values.get(cn)));
			}
		}
		return b.toString();
	}

	private static String literal(Object v) {
		if (v instanceof Number) {
			return v.toString();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? "1" : "0";
		}
		return v == null ? "NULL" : "'" + v.toString().replace("'", "''") + "'";
	}

	private List<TableColumn> primaryKey() {
		List<TableColumn> pk = new ArrayList<TableColumn>();
		for (TableColumn tc : getColumns().values()) {
			if (tc instanceof PrimaryKeyColumn) {
				pk.add(tc);
			}
		}
		return pk;
	}

	/** " WHERE pk1 = ? AND ..." */
	private String where() {
		StringBuilder b = new StringBuilder();
		for (TableColumn tc : primaryKey()) {
			b.append(b.length() == 0 ? " WHERE " : " AND ").append(tc.getName()).append(" = ?");
		}
		if (b.length() == 0) {
			throw new IllegalStateException(getTableName() + " has no primary key");
		}
		return b.toString();
	}

	/** binds row's values of the columns from index i on; returns the next index */
	private int bind(PreparedStatement ps, TRow row, List<TableColumn> columns, int i) throws SQLException {
		for (TableColumn tc : columns) {
			Object v = get(row, tc);
			int sqlType = tc.getSqlType().getType();
			if (v == null) {
				ps.setNull(i, sqlType);
			} else if (v instanceof Boolean) {
				ps.setInt(i, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof Date && !(v instanceof Timestamp) && !(v instanceof java.sql.Date)) {
				long t = ((Date) v).getTime();
				if (sqlType == Types.DATE) {
					ps.setDate(i, new java.sql.Date(t));
				} else {
					ps.setTimestamp(i, new Timestamp(t));
				}
			} else {
				ps.setObject(i, v);
			}
			i++;
		}
		return i;
	}

	private static Object value(ResultSet rs, int i, Class<?> type) throws SQLException {
		Object v;
		if (type == Boolean.class || type == boolean.class) {
			v = rs.getInt(i) != 0;
		} else if (type == Integer.class || type == int.class) {
			v = rs.getInt(i);
		} else if (type == Long.class || type == long.class) {
			v = rs.getLong(i);
		} else if (type == Short.class || type == short.class) {
			v = rs.getShort(i);
		} else if (type == Double.class || type == double.class) {
			v = rs.getDouble(i);
		} else if (type == Float.class || type == float.class) {
			v = rs.getFloat(i);
		} else if (type == BigDecimal.class) {
			v = rs.getBigDecimal(i);
		} else if (type == String.class) {
			v = rs.getString(i);
		} else if (type == Date.class) {
			Timestamp ts = rs.getTimestamp(i);
			v = ts == null ? null : new Date(ts.getTime());
		} else if (type == Timestamp.class) {
			v = rs.getTimestamp(i);
		} else if (type == byte[].class) {
			v = rs.getBytes(i);
		} else {
			v = rs.getObject(i);
		}
		return rs.wasNull() ? null : v;
	}

	private Object get(TRow row, TableColumn tc) {
		Method getter = accessors(row.getClass()).get(tc.getName())[0];
		return getter == null ? null : invoke(getter, row);
	}

	private static Object invoke(Method m, Object target, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(m.getName() + " failed on " + target.getClass().getName(), e);
		}
	}

	/**
	 * Getter and setter of each column's property for the bean class, in column order (null where
	 * the bean lacks one): column a_bc_d -> property ABcD.
	 */
	private synchronized Map<String, Method[]> accessors(Class<?> beanClass) {
		if (this.accessors == null) {
			this.accessors = new HashMap<Class<?>, Map<String, Method[]>>();
		}
		Map<String, Method[]> acc = this.accessors.get(beanClass);
		if (acc == null) {
			acc = new LinkedHashMap<String, Method[]>();
			for (String cn : getColumns().keySet()) {
				StringBuilder p = new StringBuilder();
				for (String part : cn.split("_")) {
					p.append(part.isEmpty() ? "" : Character.toUpperCase(part.charAt(0)) + part.substring(1));
				}
				Method getter = method(beanClass, "get" + p, 0, null);
				if (getter == null) {
					getter = method(beanClass, "is" + p, 0, null);
				}
				acc.put(cn, new Method[] { getter, method(beanClass, "set" + p, 1, getter == null ? null : getter.getReturnType()) });
			}
			this.accessors.put(beanClass, acc);
		}
		return acc;
	}

	/** the public method with that many parameters; of several setters the one taking preferred */
	private static Method method(Class<?> beanClass, String name, int params, Class<?> preferred) {
		Method found = null;
		for (Method m : beanClass.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == params
					&& (found == null || params == 1 && m.getParameterTypes()[0] == preferred)) {
				found = m;
			}
		}
		return found;
	}
}
