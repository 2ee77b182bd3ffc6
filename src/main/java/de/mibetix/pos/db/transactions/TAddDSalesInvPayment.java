/*
 * Adds a payment to a note, then writes an audit entry. executeSQL copies the scope (tenant, till,
 * company, department, business unit) into a new DNoteWorker, lets the overridable add hook store
 * the payment, and writes the audit entry with the table name the hook answers.
 * TAddSalesInvPayment reuses this flow and only replaces add. Scope, salesInvId and the payment
 * must be set before execution.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.DSalesInvPayment;
import de.mibetix.pos.db.DNoteWorker;

import java.io.Serializable;
import java.sql.Connection;

import net.mibetix.tools.AuditLog;
import net.rl.obj.json.transaction.Session;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Adds a payment to the draft note salesInvId through DNoteWorker, with an audit entry of the
 * session's user.
 */
public class TAddDSalesInvPayment extends Transaction {

	private static final long serialVersionUID = 1L;

	private Session jsSession;
	private String posCd;
	private Integer tenantNo;
	private Integer companyNo;
	private Integer departmentNo;
	private Integer businessunitNo;
	/**
	 * Protected so a subclass's add can pass the same note id to the worker.
	 */
	protected Integer salesInvId;
	private DSalesInvPayment dSalesInvPayment;

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		DNoteWorker w = new DNoteWorker();
		w.setTenantNo(this.tenantNo);
		w.setPosCd(this.posCd);
		w.setCompanyNo(this.companyNo);
		w.setDepartmentNo(this.departmentNo);
		w.setBusinessunitNo(this.businessunitNo);
		// The hook's answer decides which table the audit entry names, so each override must
		// return the table it wrote to.
		String table = add(w, c, cache);
		// The note id is written as text; an unset id becomes the string "null" through
		// concatenation.
		AuditLog.writeAuditLog(this.jsSession, cache, c, this.tenantNo, this.posCd, 0, 0, table, this.salesInvId + "", "add", "");
		return null;
	}

	/** adds the payment through the worker; answers the table of its note */
	protected String add(DNoteWorker w, Connection c, Cache cache) throws TransactException {
		// The draft payment goes in unchanged; no booking date is passed, unlike the invoice
		// variant.
		w.addDSalesInvPayment(c, cache, this.salesInvId, this.dSalesInvPayment);
		return "d_sales_inv_payment";
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

	public void setJsSession(Session jsSession) {
		this.jsSession = jsSession;
	}

	public void setPosCd(String posCd) {
		this.posCd = posCd;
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

	public void setBusinessunitNo(Integer businessunitNo) {
		this.businessunitNo = businessunitNo;
	}

	public void setSalesInvId(Integer salesInvId) {
		this.salesInvId = salesInvId;
	}

	public void setdSalesInvPayment(DSalesInvPayment dSalesInvPayment) {
		this.dSalesInvPayment = dSalesInvPayment;
	}
}
