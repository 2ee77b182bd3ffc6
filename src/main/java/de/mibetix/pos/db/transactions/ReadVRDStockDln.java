/*
 * The TRead superclass reads the draft stock note header by the key set on this object. executeSQL
 * then loads the note's positions with TableRows.select and puts them in the result's position
 * map, keyed by position id.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.DStockDln;
import de.mibetix.pos.beans.DStockDlnPosition;
import de.mibetix.pos.db.TableRows;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.mibetix.pos.beans.VRDStockDln;

/**
 * Reads the draft stock note of the key (tenant, POS code, note id) with its positions; null
 * when there is none.
 */
public class ReadVRDStockDln extends TRead {

	private static final long serialVersionUID = 1L;

	public ReadVRDStockDln() {
		this.setNotify(false);
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		// When there is no header, null is returned before the positions query runs.
		DStockDln d = (DStockDln) super.executeSQL(c, cache);
		if (d == null) {
			return null;
		}
		VRDStockDln vr = new VRDStockDln();
		vr.setDStockDln(d);
		// The note's key is taken from the header row that was read. The ORDER BY is appended to
		// the WHERE text, so the positions arrive in ascending position-id order.
		for (DStockDlnPosition p : TableRows.select(c, cache.getCacheTable(DStockDlnPosition.class.getName()), DStockDlnPosition.class,
				"tenant_no = ? AND pos_cd = ? AND stock_dln_id = ? ORDER BY stock_dln_position_id", d.getTenantNo(), d.getPosCd(), d.getStockDlnId())) {
			vr.getDStockDlnPositions().put(p.getStockDlnPositionId(), p);
		}
		return vr;
	}
}
