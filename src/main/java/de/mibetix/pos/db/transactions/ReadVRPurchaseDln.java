/*
 * The TRead superclass reads the purchase delivery note header by the key set on this object.
 * executeSQL then loads its positions with TableRows.select, sorted by position id. The header and
 * positions are returned in a VRPurchaseInv, which holds the delivery note.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.PurchaseDln;
import de.mibetix.pos.beans.PurchaseDlnPosition;
import de.mibetix.pos.db.TableRows;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.mibetix.pos.beans.VRPurchaseInv;

/**
 * Reads the purchase delivery note of the key (tenant, POS code, note id) with its positions, in a
 * VRPurchaseInv; null when there is none.
 */
public class ReadVRPurchaseDln extends TRead {

	private static final long serialVersionUID = 1L;

	public ReadVRPurchaseDln() {
		this.setNotify(false);
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		PurchaseDln d = (PurchaseDln) super.executeSQL(c, cache);
		// When there is no header, null is returned and the positions are never queried.
		if (d == null) {
			return null;
		}
		VRPurchaseInv vr = new VRPurchaseInv();
		vr.setPurchaseDln(d);
		// The key values come from the header that was read, not from the request. Because the
		// ORDER BY is part of the WHERE text, the positions are filled into the map in ascending
		// position-id order.
		for (PurchaseDlnPosition p : TableRows.select(c, cache.getCacheTable(PurchaseDlnPosition.class.getName()), PurchaseDlnPosition.class,
				"tenant_no = ? AND pos_cd = ? AND purchase_dln_id = ? ORDER BY purchase_dln_position_id", d.getTenantNo(), d.getPosCd(), d.getPurchaseDlnId())) {
			vr.getPurchaseDlnPositions().put(p.getPurchaseDlnPositionId(), p);
		}
		return vr;
	}
}
