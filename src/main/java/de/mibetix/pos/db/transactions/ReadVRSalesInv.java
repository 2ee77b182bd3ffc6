/*
 * Builds one invoice view from several reads. The inherited TRead read fetches the invoice row.
 * When that row exists, three selects over the same tenant, POS code and invoice id fill the
 * view's maps of positions, invoice payments and till payments. When it does not, the method
 * answers null and runs no further selects.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.PosPayment;
import de.mibetix.pos.beans.SalesInv;
import de.mibetix.pos.beans.SalesInvPayment;
import de.mibetix.pos.beans.SalesInvPosition;
import de.mibetix.pos.db.TableRows;

import java.io.Serializable;
import java.sql.Connection;

import net.mibetix.pos.beans.VRSalesInv;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;

/**
 * Reads a sales invoice (key: tenant, POS code, invoice id) with its positions, invoice payments
 * and till payments; null when there is no such invoice.
 */
public class ReadVRSalesInv extends TRead {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared filter for the three child selects; its three placeholders take tenant, POS code and
	 * invoice id, in that order.
	 */
	private static final String OF_INVOICE = "tenant_no = ? AND pos_cd = ? AND sales_inv_id = ?";

	public ReadVRSalesInv() {
		setClient(false);
		setNotify(false);
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		// Null here means the inherited read found no invoice for the configured key, so no child
		// rows are read.
		SalesInv si = (SalesInv) super.executeSQL(c, cache);
		if (si == null) {
			return null;
		}
		VRSalesInv vr = new VRSalesInv();
		vr.setSalesInv(si);
		// The child key is taken from the row just read, and its order must match the three
		// placeholders of OF_INVOICE.
		Object[] key = { si.getTenantNo(), si.getPosCd(), si.getSalesInvId() };
		for (SalesInvPosition p : TableRows.select(c, cache.getCacheTable(SalesInvPosition.class.getName()), SalesInvPosition.class, OF_INVOICE + " ORDER BY sales_inv_position_id", key)) {
			vr.getSalesInvPositions().put(p.getSalesInvPositionId(), p);
		}
		for (SalesInvPayment p : TableRows.select(c, cache.getCacheTable(SalesInvPayment.class.getName()), SalesInvPayment.class, OF_INVOICE + " ORDER BY sales_inv_payment_id", key)) {
			vr.getSalesInvPayments().put(p.getSalesInvPaymentId(), p);
		}
		// Till payments are selected without ORDER BY and are keyed by their own composite key
		// rather than by a single id.
		for (PosPayment p : TableRows.select(c, cache.getCacheTable(PosPayment.class.getName()), PosPayment.class, OF_INVOICE, key)) {
			vr.getPosPayments().put(p.getKey(), p);
		}
		return vr;
	}
}
