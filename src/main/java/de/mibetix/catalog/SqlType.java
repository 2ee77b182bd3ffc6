package de.mibetix.catalog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Types;

/**
 * The SQL type of a column: a java.sql.Types code, the length (digits for DECIMAL) and the
 * precision (scale for DECIMAL).
 */
public class SqlType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int type;

	private final int length;

	private final int precision;

	public SqlType(int type, int length, int precision) {
		this.type = type;
		this.length = length;
		this.precision = precision;
	}

	public int getType() {
		return this.type;
	}

	public int getLength() {
		return this.length;
	}

	public int getPrecision() {
		return this.precision;
	}

	/**
	 * The type as Derby writes it in a column definition: VARCHAR(n), CHAR(n), DECIMAL(p,s),
	 * LONG VARCHAR, else the java.sql.Types name (INTEGER, SMALLINT, TIMESTAMP, CLOB, ...).
	 */
	public String getDdl() {
		switch (this.type) {
		case Types.VARCHAR:
		case Types.CHAR:
			return typeName(this.type) + "(" + this.length + ")";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "DECIMAL(" + this.length + "," + this.precision + ")";
		case Types.LONGVARCHAR:
			return "LONG VARCHAR";
		default:
			return typeName(this.type);
		}
	}

	/**
	 * The java.sql.Types code of a field name such as "INTEGER".
	 */
	public static int typeCode(String name) {
		try {
			return Types.class.getField(name.trim().toUpperCase()).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("unknown SQL type " + name);
		}
	}

	/**
	 * The java.sql.Types field name of a type code.
	 */
	public static String typeName(int code) {
		for (Field f : Types.class.getFields()) {
			try {
				if (f.getType() == int.class && f.getInt(null) == code) {
					return f.getName();
				}
			} catch (IllegalAccessException e) {
				// public constants of java.sql.Types are always readable
			}
		}
		throw new IllegalArgumentException("unknown SQL type code " + code);
	}
}
