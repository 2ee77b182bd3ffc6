package net.taldatec.transaction;

import java.io.Serializable;

/**
 * A row of a cache table. Its properties map to the table's columns by camel case
 * (column d_sales_inv_id -> getDSalesInvId/setDSalesInvId).
 */
public abstract class TRow implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key members of this row joined with ";".
	 */
	public abstract String getKey();

	protected String getKeyMember(Object value) {
		return value == null ? "" : value.toString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
