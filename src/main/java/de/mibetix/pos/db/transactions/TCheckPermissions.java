/*
 * Builds the page's answered configuration from a copy of the rights asked for. A session is
 * required. When the session carries an employee number, one query loads that employee's granted
 * rights for the page, and each asked right stays true only if it is also granted. Without an
 * employee number the rights come back as asked.
 */
package de.mibetix.pos.db.transactions;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.ixvavel.common.beans.PageConfig;
import net.rl.obj.json.transaction.Session;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Answers the page's configuration with the rights the session may use: a user login keeps the
 * rights asked for; an employee login keeps only those granted to the employee for that page in
 * employee_permissions (tenant, company).
 */
public class TCheckPermissions extends Transaction {

	private static final long serialVersionUID = 1L;

	private Session jsSession;
	private PageConfig pageConfig;
	private String pageName;
	private Integer tenantNo;
	private Integer companyNo;
	private String posCd;

	public TCheckPermissions() {
		super.setNotify(false);
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		// A missing session is rejected before any query runs.
		if (jsSession == null) throw new TransactException(14, "noSession");

		PageConfig result = new PageConfig();
		result.setPageName(pageName);
		// The rights are copied into a new config, so pageConfig itself is not changed. Without a
		// pageConfig, the answer has no rights.
		if (pageConfig != null) {
			result.getRights().putAll(pageConfig.getRights());
		}
		if (jsSession.getEmployeeNo() != null) {
			Set<String> granted = new HashSet<String>();
			// Only rows with granted = 1 count. Tenant, company, employee and page must all match.
			try (PreparedStatement ps = c.prepareStatement("SELECT right_cd FROM employee_permissions WHERE tenant_no = ? AND company_no = ? AND employee_no = ? AND page_nm = ? AND granted = 1")) {
				ps.setObject(1, tenantNo);
				ps.setObject(2, companyNo);
				ps.setObject(3, jsSession.getEmployeeNo());
				ps.setString(4, pageName);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						granted.add(rs.getString(1));
					}
				}
			}
			catch (SQLException ex) {
				// Query failures are wrapped with code 14.
				throw new TransactException(14, ex);
			}
			for (Map.Entry<String, Boolean> right : result.getRights().entrySet()) {
				// For example, {edit:true, delete:true, view:false} asked with {edit, view}
				// granted gives edit true, delete false and view false.
				right.setValue(Boolean.TRUE.equals(right.getValue()) && granted.contains(right.getKey()));
			}
		}
		return result;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

	public void setJsSession(Session jsSession) {
		this.jsSession = jsSession;
	}

	public void setPageConfig(PageConfig pageConfig) {
		this.pageConfig = pageConfig;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public void setTenantNo(Integer tenantNo) {
		this.tenantNo = tenantNo;
	}

	public void setCompanyNo(Integer companyNo) {
		this.companyNo = companyNo;
	}

	public void setPosCd(String posCd) {
		this.posCd = posCd;
	}
}
