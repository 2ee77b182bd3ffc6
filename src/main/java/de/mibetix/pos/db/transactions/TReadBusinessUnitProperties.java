/*
 * Collects a business unit's property rows, selected on all four scope keys, into a HashMap keyed
 * by property code. The setters must be called before execution, and the empty map is answered as
 * is when nothing matches.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.BusinessunitProperty;
import de.mibetix.pos.db.TableRows;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Reads the properties of one business unit: a HashMap from the exact property name to the
 * property, empty when it has none.
 */
public class TReadBusinessUnitProperties extends Transaction {

	private static final long serialVersionUID = 1L;

	private Integer tenantNo;
	private Integer companyNo;
	private Integer departmentNo;
	private Integer businessUnitNo;

	public TReadBusinessUnitProperties() {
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

	public void setBusinessUnitNo(Integer businessUnitNo) {
		this.businessUnitNo = businessUnitNo;
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		HashMap<String, BusinessunitProperty> properties = new HashMap<String, BusinessunitProperty>();
		// Tenant, company, department and business unit must all match the row.
		for (BusinessunitProperty p : TableRows.select(c, cache.getCacheTable(BusinessunitProperty.class.getName()), BusinessunitProperty.class,
				"tenant_no = ? AND company_no = ? AND department_no = ? AND businessunit_no = ?", this.tenantNo, this.companyNo, this.departmentNo, this.businessUnitNo)) {
			// A later row with the same property code replaces the earlier one in the map.
			properties.put(p.getPropertyCd(), p);
		}
		return properties;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}
}
