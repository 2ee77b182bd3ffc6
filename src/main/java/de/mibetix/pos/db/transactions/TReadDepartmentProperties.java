/*
 * Selects every property row of one department, matched on tenant, company and department number,
 * through TableRows.select on the property cache table, and returns them keyed by property code.
 * Set all three numbers before the transaction runs.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.DepartmentProperty;
import de.mibetix.pos.db.TableRows;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Reads the properties of one department (PRODUCT_MODE, SERVICE_MODE, ...): a HashMap from the
 * exact property name to the property, empty when it has none.
 */
public class TReadDepartmentProperties extends Transaction {

	private static final long serialVersionUID = 1L;

	private Integer tenantNo;
	private Integer companyNo;
	private Integer departmentNo;

	public TReadDepartmentProperties() {
		this.setNotify(false);
	}

	public void setTenantNo(Integer tenantNo) {
		this.tenantNo = tenantNo;
	}

	public void setCompanyNo(Integer companyNo) {
		this.companyNo = companyNo;
	}

	public void setDepartmentNo(Integer departmentNo) {
		this.departmentNo = departmentNo;
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		// A HashMap is Serializable, so it can be returned as is; with no matching rows it comes
		// back empty, not null.
		HashMap<String, DepartmentProperty> properties = new HashMap<String, DepartmentProperty>();
		for (DepartmentProperty p : TableRows.select(c, cache.getCacheTable(DepartmentProperty.class.getName()), DepartmentProperty.class,
				"tenant_no = ? AND company_no = ? AND department_no = ?", this.tenantNo, this.companyNo, this.departmentNo)) {
			// A later row with the same property code replaces the earlier one.
			properties.put(p.getPropertyCd(), p);
		}
		return properties;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		// Answers only through executeSQL; this path yields null.
		return null;
	}
}
