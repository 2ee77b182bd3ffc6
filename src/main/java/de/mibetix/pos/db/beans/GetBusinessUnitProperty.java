/*
 * Looks up one business-unit property by name. The four key setters pass the tenant, company,
 * department and business-unit numbers straight into a TReadBusinessUnitProperties read held by
 * this object, and getPropertyValue runs that read on the stored connection and cache and picks
 * the entry by name. Cache and connection must be set before getPropertyValue is called.
 */
package de.mibetix.pos.db.beans;

import de.mibetix.pos.beans.BusinessunitProperty;
import de.mibetix.pos.db.transactions.TReadBusinessUnitProperties;

import java.sql.Connection;
import java.util.Map;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;

/**
 * Reads one property of a business unit on the caller's connection; null when it is not set.
 */
public class GetBusinessUnitProperty {

	/**
	 * One read serves every lookup, so the keys set once apply to each later getPropertyValue
	 * call, and each call runs executeSQL again.
	 */
	private final TReadBusinessUnitProperties read = new TReadBusinessUnitProperties();
	private Cache cache;
	private Connection connection;

	public void setTenantNo(Integer tenantNo) {
		this.read.setTenantNo(tenantNo);
	}

	public void setCompanyNo(Integer companyNo) {
		this.read.setCompanyNo(companyNo);
	}

	public void setDepartmentNo(Integer departmentNo) {
		this.read.setDepartmentNo(departmentNo);
	}

	public void setBusinessUnitNo(Integer businessUnitNo) {
		this.read.setBusinessUnitNo(businessUnitNo);
	}

	public void setCache(Cache cache) {
		this.cache = cache;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	@SuppressWarnings("unchecked")
	public String getPropertyValue(String propertyName) throws TransactException {
		// The read's result is cast to a map from property name to row, so a name with no row and
		// a row whose value is null both give null.
		BusinessunitProperty p = ((Map<String, BusinessunitProperty>) this.read.executeSQL(this.connection, this.cache)).get(propertyName);
		return p == null ? null : p.getPropertyValue();
	}
}
