/*
 * Builds a stock note view. The inherited TRead read fetches the note row, and when it exists, one
 * select adds all positions carrying the same tenant, POS code and note id, keyed by position id.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.StockDln;
import de.mibetix.pos.beans.StockDlnPosition;
import de.mibetix.pos.db.TableRows;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.mibetix.pos.beans.VRStockDln;

/**
 * Reads the posted stock note of the key (tenant, POS code, note id) with its positions; null
 * when there is none.
 */
public class ReadVRStockDln extends TRead {

	private static final long serialVersionUID = 1L;

	public ReadVRStockDln() {
		this.setNotify(false);
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		// Null means the inherited read found no note for the configured key; the view is then not
		// built.
		StockDln d = (StockDln) super.executeSQL(c, cache);
		if (d == null) {
			return null;
		}
		VRStockDln vr = new VRStockDln();
		vr.setStockDln(d);
		// The three bound values come from the note just read, in the order of the placeholders,
		// so the positions always belong to that note.
		for (StockDlnPosition p : TableRows.select(c, cache.getCacheTable(StockDlnPosition.class.getName()), StockDlnPosition.class,
				"tenant_no = ? AND pos_cd = ? AND stock_dln_id = ? ORDER BY stock_dln_position_id", d.getTenantNo(), d.getPosCd(), d.getStockDlnId())) {
			vr.getStockDlnPositions().put(p.getStockDlnPositionId(), p);
		}
		return vr;
	}
}
