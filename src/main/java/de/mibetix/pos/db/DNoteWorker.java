package de.mibetix.pos.db;

import de.mibetix.pos.beans.DSalesInv;
import de.mibetix.pos.beans.DSalesInvPayment;
import de.mibetix.pos.beans.EcashTransaction;
import de.mibetix.pos.beans.SalesInv;
import de.mibetix.pos.beans.SalesInvPayment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import net.mibetix.pos.beans.VRDSalesInv;
import net.mibetix.pos.beans.VREcashTransaction;
import net.mibetix.tools.AuditLog;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;

/**
 * Works on the draft notes (d_sales_invs) and invoices (sales_invs) of one till (tenant, POS code)
 * on the caller's connection, so its changes belong to the caller's SQL transaction.
 */
public class DNoteWorker {

	private Integer tenantNo;
	private Integer companyNo;
	private Integer departmentNo;
	private Integer businessunitNo;
	private String posCd;

	private static final String OF_NOTE = "tenant_no = ? AND pos_cd = ? AND sales_inv_id = ?";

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

	public void setPosCd(String posCd) {
		this.posCd = posCd;
	}

	/**
	 * Adds the payment to the draft note dSalesInvId under the next payment id of the note; code 14
	 * when the till has no such note.
	 */
	public void addDSalesInvPayment(Connection c, Cache cache, Integer dSalesInvId, DSalesInvPayment p) throws TransactException {
		DSalesInv note = new DSalesInv();
		note.setTenantNo(this.tenantNo);
		note.setPosCd(this.posCd);
		note.setSalesInvId(dSalesInvId);
		p.setTenantNo(this.tenantNo);
		p.setPosCd(this.posCd);
		p.setSalesInvId(dSalesInvId);
		CacheTable ct = cache.getCacheTable(DSalesInvPayment.class.getName());
		p.setSalesInvPaymentId(this.nextPaymentId(c, cache.getCacheTable(DSalesInv.class.getName()), note, ct, dSalesInvId));
		ct.insert(c, p, false);
	}

	/**
	 * Adds the payment to the invoice salesInvId under the next payment id of the invoice, booked at
	 * bookingTs where the payment carries no time of its own; code 14 when the till has no such
	 * invoice.
	 */
	public void addSalesInvPayment(Connection c, Cache cache, Integer salesInvId, SalesInvPayment p, Date bookingTs) throws TransactException {
		SalesInv inv = new SalesInv();
		inv.setTenantNo(this.tenantNo);
		inv.setPosCd(this.posCd);
		inv.setSalesInvId(salesInvId);
		p.setTenantNo(this.tenantNo);
		p.setPosCd(this.posCd);
		p.setSalesInvId(salesInvId);
		if (p.getPaymentTs() == null) {
			p.setPaymentTs(bookingTs);
		}
		CacheTable ct = cache.getCacheTable(SalesInvPayment.class.getName());
		p.setSalesInvPaymentId(this.nextPaymentId(c, cache.getCacheTable(SalesInv.class.getName()), inv, ct, salesInvId));
		ct.insert(c, p, false);
	}

	/** Checks that the note exists and answers the next payment id in the payment table for it. */
	private int nextPaymentId(Connection c, CacheTable noteTable, TRow note, CacheTable paymentTable, Integer salesInvId) throws TransactException {
		this.read(c, noteTable, note, salesInvId);
		try (PreparedStatement ps = c.prepareStatement("SELECT COALESCE(MAX(sales_inv_payment_id), 0) + 1 FROM " + paymentTable.getTableName() + " WHERE tenant_no = ? AND pos_cd = ? AND sales_inv_id = ?")) {
			ps.setObject(1, this.tenantNo);
			ps.setString(2, this.posCd);
			ps.setObject(3, salesInvId);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
		catch (SQLException ex) {
			throw new TransactException(14, ex);
		}
	}

	/** Reads the note by its key into note; code 14 when the till has no such note. */
	private void read(Connection c, CacheTable noteTable, TRow note, Integer salesInvId) throws TransactException {
		try {
			noteTable.read(c, note, note);
		}
		catch (TransactException tex) {
			if (tex.getCode() == 11) throw new TransactException(14, noteTable.getTableName() + " " + salesInvId + " not found");
			throw tex;
		}
	}

	/**
	 * Reads the draft note salesInvId of the till into target: the note, its payments by payment id
	 * and the ecash transactions they refer to (payment reference = transaction code) by that
	 * reference; code 14 when the till has no such note.
	 */
	public void readNote(Connection c, Cache cache, VRDSalesInv target, Integer salesInvId) throws TransactException {
		DSalesInv note = new DSalesInv();
		note.setTenantNo(this.tenantNo);
		note.setPosCd(this.posCd);
		note.setSalesInvId(salesInvId);
		this.read(c, cache.getCacheTable(DSalesInv.class.getName()), note, salesInvId);
		target.setDSalesInv(note);
		for (DSalesInvPayment p : TableRows.select(c, cache.getCacheTable(DSalesInvPayment.class.getName()), DSalesInvPayment.class, OF_NOTE, this.tenantNo, this.posCd, salesInvId)) {
			target.getDSalesInvPayments().put(p.getSalesInvPaymentId(), p);
			for (EcashTransaction et : TableRows.select(c, cache.getCacheTable(EcashTransaction.class.getName()), EcashTransaction.class, "tenant_no = ? AND pos_cd = ? AND transaction_cd = ?", this.tenantNo, this.posCd, p.getPaymentRef())) {
				target.getVrEcashTransactions().put(p.getPaymentRef(), new VREcashTransaction(et));
			}
		}
	}

	/**
	 * Deletes the draft note read by readNote with its positions and payments and keeps the reason
	 * in the audit trail.
	 */
	public void deleteNote(Connection c, Cache cache, VRDSalesInv note, String deleteReason) throws TransactException {
		DSalesInv n = note.getDSalesInv();
		for (String table : new String[] { "d_sales_inv_positions", "d_sales_inv_payments" }) {
			try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + table + " WHERE " + OF_NOTE)) {
				ps.setObject(1, n.getTenantNo());
				ps.setString(2, n.getPosCd());
				ps.setObject(3, n.getSalesInvId());
				ps.executeUpdate();
			}
			catch (SQLException ex) {
				throw new TransactException(14, ex);
			}
		}
		cache.getCacheTable(DSalesInv.class.getName()).delete(c, n);
		AuditLog.writeAuditLog(null, cache, c, n.getTenantNo(), n.getPosCd(), 0, 0, "d_sales_inv", n.getSalesInvId() + "", "delete_reason", deleteReason);
	}
}
