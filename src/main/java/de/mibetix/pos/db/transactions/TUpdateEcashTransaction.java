/*
 * Applies a pay terminal's result to the matching ecash transaction. The row is read by tenant,
 * till, terminal and transaction id, and an updated clone with the new state and a higher update
 * count replaces it. The method then looks up the lowest invoice id and the lowest draft note id
 * whose payments reference the transaction code. It answers itself, so callers read those ids
 * through the getters.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.pay.beans.PayTransaction;
import de.mibetix.pos.beans.EcashTransaction;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Takes a pay terminal's result into the till's ecash transaction (tenant, till, terminal,
 * transaction id): sets its state and counts its update. Afterwards it tells the invoice and the
 * draft note whose payment refers to the transaction code (null when none).
 */
public class TUpdateEcashTransaction extends Transaction {

	private static final long serialVersionUID = 1L;

	private PayTransaction payTransaction;
	private Integer salesInvId;
	private Integer dSalesInvId;

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		PayTransaction p = payTransaction;
		// Without a transaction id there is no key to read, so the call is rejected.
		if (p == null || p.getTransactionId() == null) throw new TransactException(14, "no pay transaction");

		CacheTable ct = cache.getCacheTable(EcashTransaction.class.getName());
		EcashTransaction key = new EcashTransaction();
		key.setTenantNo(p.getTenantNo());
		key.setPosCd(p.getPosCd());
		key.setEcashTerminalCd(p.getTerminalCd());
		key.setEcashTransactionId(p.getTransactionId());
		EcashTransaction old = (EcashTransaction) ct.read(c, key, new EcashTransaction());
		try {
			// The clone leaves old unchanged, so it can serve as the comparison row for the
			// update.
			EcashTransaction et = (EcashTransaction) old.clone();
			et.setTransactionState(p.getTransactionState());
			// For example, a null count becomes 1 and a count of 4 becomes 5.
			et.setUpdateCnt(old.getUpdateCnt() == null ? 1L : old.getUpdateCnt() + 1);
			ct.update(c, et, old);
		}
		catch (CloneNotSupportedException ex) {
			throw new TransactException(14, ex);
		}
		// The lookups use old's transaction code, which the update above does not change.
		salesInvId = noteId(c, "sales_inv_payments", old);
		dSalesInvId = noteId(c, "d_sales_inv_payments", old);
		return this;
	}

	private static Integer noteId(Connection c, String table, EcashTransaction et) throws TransactException {
		// When several payments share the reference, MIN picks the lowest note id. When none do,
		// the aggregate returns NULL and the method answers null.
		try (PreparedStatement ps = c.prepareStatement("SELECT MIN(sales_inv_id) FROM " + table + " WHERE tenant_no = ? AND pos_cd = ? AND payment_ref = ?")) {
			ps.setObject(1, et.getTenantNo());
			ps.setString(2, et.getPosCd());
			ps.setString(3, et.getTransactionCd());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? (Integer) rs.getObject(1) : null;
			}
		}
		catch (SQLException ex) {
			throw new TransactException(14, ex);
		}
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

	public PayTransaction getPayTransaction() {
		return payTransaction;
	}

	public void setPayTransaction(PayTransaction payTransaction) {
		this.payTransaction = payTransaction;
	}

	public Integer getSalesInvId() {
		return salesInvId;
	}

	public Integer getDSalesInvId() {
		return dSalesInvId;
	}
}
