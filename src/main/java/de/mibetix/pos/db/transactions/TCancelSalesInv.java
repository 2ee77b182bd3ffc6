/*
 * Cancels an invoice in one pass. It reads and checks the original, inserts a clone under the
 * till's next invoice id that points back to it, and copies every position and payment of the
 * original as negated rows under that new id. Finally it updates the original with canceled set.
 * Negation works by reflection over the rows' Double getters, and the cancellation invoice is
 * answered.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.SalesInv;
import de.mibetix.pos.beans.SalesInvPayment;
import de.mibetix.pos.beans.SalesInvPosition;
import de.mibetix.pos.db.TableRows;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TRow;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.Utils;

/**
 * Cancels a sales invoice: writes the cancellation invoice (next invoice id of the till, pointing
 * to the original by cancel_for_sales_inv_id/_ts) with the original's positions and payments
 * negated, and marks the original canceled. Answers the cancellation invoice.
 */
public class TCancelSalesInv extends Transaction {

	private static final long serialVersionUID = 1L;

	private Integer tenantNo;
	private String posCd;
	private Integer salesInvId;

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		CacheTable ct = cache.getCacheTable(SalesInv.class.getName());
		SalesInv key = new SalesInv();
		key.setTenantNo(tenantNo);
		key.setPosCd(posCd);
		key.setSalesInvId(salesInvId);
		SalesInv original;
		try {
			original = (SalesInv) ct.read(c, key, new SalesInv());
		}
		catch (TransactException tex) {
			// A read error with code 11 is reported as a not-found; any other read error passes
			// through unchanged.
			if (tex.getCode() == 11) throw new TransactException(14, "sales_inv not found");
			throw tex;
		}
		// These guards stop a second cancellation and stop a cancellation invoice from being
		// cancelled itself.
		if (Utils.isTrue(original.getCanceled())) throw new TransactException(14, "sales_inv already canceled");
		if (original.getCancelForSalesInvId() != null) throw new TransactException(14, "sales_inv is a cancellation");

		try {
			int cancelId;
			// The next id is counted per tenant and till. With ids 1 to 41 present it yields 42,
			// and on an empty till COALESCE yields 1.
			try (PreparedStatement ps = c.prepareStatement("SELECT COALESCE(MAX(sales_inv_id), 0) + 1 FROM " + ct.getTableName() + " WHERE tenant_no = ? AND pos_cd = ?")) {
				ps.setObject(1, tenantNo);
				ps.setString(2, posCd);
				try (ResultSet rs = ps.executeQuery()) {
					// An aggregate query returns exactly one row, so next() needs no check.
					rs.next();
					cancelId = rs.getInt(1);
				}
			}
			// The clone leaves original untouched, so it can later serve as the old row for the
			// update.
			SalesInv cancel = (SalesInv) original.clone();
			negate(cancel, cancelId);
			cancel.setSalesInvTs(new Date());
			cancel.setCancelForSalesInvId(original.getSalesInvId());
			cancel.setCancelForSalesInvTs(original.getSalesInvTs());
			// The till's machine data and signature of the original are not carried over to the
			// new invoice.
			cancel.setMachineRd(null);
			cancel.setJwsSignature(null);
			ct.insert(c, cancel, false);

			for (Class<? extends TRow> cls : new Class[] { SalesInvPosition.class, SalesInvPayment.class }) {
				CacheTable rt = cache.getCacheTable(cls.getName());
				// The rows are selected by the original's id and then re-keyed to cancelId by
				// negate before each insert.
				for (TRow row : TableRows.select(c, rt, cls, "tenant_no = ? AND pos_cd = ? AND sales_inv_id = ?", tenantNo, posCd, salesInvId)) {
					negate(row, cancelId);
					rt.insert(c, row, false);
				}
			}

			// A second clone carries the canceled flag, while original is passed as the old state.
			SalesInv canceled = (SalesInv) original.clone();
			canceled.setCanceled(Boolean.TRUE);
			ct.update(c, canceled, original);
			return cancel;
		}
		catch (TransactException tex) {
			throw tex;
		}
		catch (Exception ex) {
			// Reflection and clone failures from the steps above arrive here and are wrapped with
			// code 14.
			throw new TransactException(14, ex);
		}
	}

	/** Moves the row to the cancellation invoice and negates its amounts and prices (not the unit price). */
	private static void negate(TRow row, int cancelId) throws ReflectiveOperationException {
		// getMethods also lists inherited public getters, so every public Double getter except
		// getItemPrice is negated. For example, 12.5 becomes -12.5, and null stays null.
		for (Method m : row.getClass().getMethods()) {
			if (m.getReturnType() == Double.class && m.getName().startsWith("get") && !m.getName().equals("getItemPrice")) {
				Double v = (Double) m.invoke(row);
				if (v != null) {
					// Each negated getter needs a matching public setter taking Double; otherwise
					// NoSuchMethodException ends the cancellation.
					row.getClass().getMethod("set" + m.getName().substring(3), Double.class).invoke(row, -v.doubleValue());
				}
			}
		}
		// Every row class passed in must have setSalesInvId(Integer).
		row.getClass().getMethod("setSalesInvId", Integer.class).invoke(row, cancelId);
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

	public void setSalesInvId(Integer salesInvId) {
		this.salesInvId = salesInvId;
	}
}
