/*
 * Looks up a department's currency with one select whose subquery reads the department's
 * currency_cd. The first matching currency row is answered, or null when nothing matches.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.Currency;
import de.mibetix.pos.db.TableRows;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Reads the currency of a department (departments.currency_cd); null when it has none.
 */
public class TReadDepartmentCurrency extends Transaction {

	private static final long serialVersionUID = 1L;

	private Integer tenantNo;
	private Integer companyNo;
	private Integer departmentNo;

	public TReadDepartmentCurrency() {
		setNotify(false);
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
		// tenantNo is bound twice, once for the currency row and once inside the subquery. A
		// missing department or a NULL currency_cd makes the comparison match nothing.
		List<Currency> l = TableRows.select(c, cache.getCacheTable(Currency.class.getName()), Currency.class,
				"tenant_no = ? AND currency_cd = (SELECT currency_cd FROM departments WHERE tenant_no = ? AND company_no = ? AND department_no = ?)",
				this.tenantNo, this.tenantNo, this.companyNo, this.departmentNo);
		// Only the first row is used if the select yields several.
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}
}
