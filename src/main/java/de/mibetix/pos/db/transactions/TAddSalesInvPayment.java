package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.SalesInvPayment;
import de.mibetix.pos.db.DNoteWorker;

import java.sql.Connection;
import java.util.Date;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;

/**
 * Adds a payment to the invoice salesInvId through DNoteWorker, booked now, with an audit entry of
 * the session's user.
 */
public class TAddSalesInvPayment extends TAddDSalesInvPayment {

	private static final long serialVersionUID = 1L;

	private SalesInvPayment salesInvPayment;

	@Override
	protected String add(DNoteWorker w, Connection c, Cache cache) throws TransactException {
		w.addSalesInvPayment(c, cache, this.salesInvId, this.salesInvPayment, new Date());
		return "sales_inv_payment";
	}

	public void setSalesInvPayment(SalesInvPayment salesInvPayment) {
		this.salesInvPayment = salesInvPayment;
	}
}
