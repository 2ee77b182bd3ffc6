package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.SalesInvPayment;
import de.mibetix.pos.db.replication.RepStoreVRSalesInv;

import java.io.Serializable;
import java.sql.Connection;

import net.mibetix.pos.beans.VRSalesInv;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Checkout of a sales invoice: stores the invoice with its positions and payments and
 * answers how far its payment process got: level 1 = stored without payment, 2 = partly paid,
 * 3 = paid in full (the invoice is booked, the revenue changed).
 */
public class TSalesPaymentProcess extends Transaction {

	private static final long serialVersionUID = 1L;

	private VRSalesInv vrSalesInv;
	private Integer level;

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		if (vrSalesInv == null || vrSalesInv.getSalesInv() == null) throw new TransactException(14, "no sales_inv");

		RepStoreVRSalesInv.store(c, cache, vrSalesInv);

		double paid = 0;
		for (SalesInvPayment p : vrSalesInv.getSalesInvPayments().values()) {
			paid += p.getPayment() == null ? 0 : p.getPayment().doubleValue();
		}
		Double total = vrSalesInv.getSalesInv().getTotalGrossPrice();
		if (vrSalesInv.getSalesInvPayments().isEmpty()) {
			level = 1;
		}
		else {
			// cents: a rest below half a cent counts as paid
			level = paid + 0.005 >= (total == null ? 0 : total.doubleValue()) ? 3 : 2;
		}
		return this;
	}

	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

	public VRSalesInv getVrSalesInv() {
		return vrSalesInv;
	}

	public void setVrSalesInv(VRSalesInv vrSalesInv) {
		this.vrSalesInv = vrSalesInv;
	}

	public Integer getLevel() {
		return level;
	}
}
