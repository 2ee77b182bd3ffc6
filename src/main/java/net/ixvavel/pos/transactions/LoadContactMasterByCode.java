package net.ixvavel.pos.transactions;

import de.mibetix.pos.beans.ContactMaster;
import de.mibetix.pos.db.TableRows;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;

/**
 * Reads the local contact master of a tenant by its master code: the ContactMaster, or null when
 * no contact has that code.
 */
public class LoadContactMasterByCode extends TRead {

	private static final long serialVersionUID = 1L;

	private Integer tenantNo;

	private String masterCd;

	public LoadContactMasterByCode() {
		this.setClient(false);
		this.setNotify(false);
	}

	public void setTenantNo(Integer tenantNo) {
		this.tenantNo = tenantNo;
	}

	public void setMasterCd(String masterCd) {
		this.masterCd = masterCd;
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		List<ContactMaster> rows = TableRows.select(c, cache.getCacheTable(ContactMaster.class.getName()), ContactMaster.class, "tenant_no = ? AND master_cd = ?", this.tenantNo, this.masterCd);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
