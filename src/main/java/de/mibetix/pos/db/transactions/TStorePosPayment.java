/*
 * Stores a till payment in the drawer's highest-numbered session under that session's next payment
 * id. Both numbers come from the max helper, which runs a query bound to the drawer's tenant, till
 * and drawer, and to the session when one is given. The given PosPayment object itself is filled
 * in and inserted.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.PosPayment;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.rl.obj.json.transaction.Session;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Stores a till payment without a note (cash in or out) in the current session (the latest
 * pos_sessions row) of the drawer, under the session's next payment id. Answers null when stored,
 * "-noDrawerNo" without a drawer, Boolean.FALSE when the drawer has no session.
 */
public class TStorePosPayment extends Transaction {

	private static final long serialVersionUID = 1L;

	private Integer tenantNo;
	private String posCd;
	private Integer companyNo;
	private Integer departmentNo;
	private Integer drawerNo;
	private PosPayment posPayment;
	private Session jsSession;

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		// Without a drawer there is no session to book into, so nothing is queried.
		if (this.drawerNo == null) return "-noDrawerNo";
		// MAX over no rows yields a single NULL, so a drawer without sessions gives null here and
		// Boolean.FALSE is answered.
		Integer sessionId = max(c, "SELECT MAX(pos_session_id) FROM pos_sessions WHERE tenant_no = ? AND pos_cd = ? AND drawer_no = ?", null);
		if (sessionId == null) return Boolean.FALSE;
		// The caller's payment object is changed in place, so after execution it holds the stored
		// key fields.
		PosPayment p = this.posPayment;
		p.setTenantNo(this.tenantNo);
		p.setPosCd(this.posCd);
		p.setDrawerNo(this.drawerNo);
		p.setPosSessionId(sessionId);
		// The payment id is counted within the session; with payments 1 to 3 present it yields 4,
		// and with none it yields 1.
		p.setPosPaymentId(max(c, "SELECT COALESCE(MAX(pos_payment_id), 0) + 1 FROM pos_payments WHERE tenant_no = ? AND pos_cd = ? AND drawer_no = ? AND pos_session_id = ?", sessionId));
		// The employee name is set only when a session was passed; otherwise the payment keeps
		// whatever name it already had.
		if (this.jsSession != null) p.setEmployeeNm(this.jsSession.getEmployeeNm());
		cache.getCacheTable(PosPayment.class.getName()).insert(c, p, false);
		return null;
	}

	/** the Integer the query answers for the till's drawer (and session) */
	private Integer max(Connection c, String sql, Integer sessionId) throws TransactException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setObject(1, this.tenantNo);
			ps.setString(2, this.posCd);
			ps.setObject(3, this.drawerNo);
			// The fourth placeholder is bound only for queries that filter on a session, so a
			// query with a session filter must be called with a non-null session id.
			if (sessionId != null) ps.setObject(4, sessionId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? (Integer) rs.getObject(1) : null;
			}
		}
		catch (SQLException ex) {
			// Query failures are wrapped with code 14.
			throw new TransactException(14, ex);
		}
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

	public void setTenantNo(Integer tenantNo) {
		this.tenantNo = tenantNo;
	}

	public void setPosCd(String posCd) {
		this.posCd = posCd;
	}

	public void setCompanyNo(Integer companyNo) {
		this.companyNo = companyNo;
	}

	public void setDepartmentNo(Integer departmentNo) {
		this.departmentNo = departmentNo;
	}

	public void setDrawerNo(Integer drawerNo) {
		this.drawerNo = drawerNo;
	}

	public void setPosPayment(PosPayment posPayment) {
		this.posPayment = posPayment;
	}

	public void setJsSession(Session jsSession) {
		this.jsSession = jsSession;
	}
}
