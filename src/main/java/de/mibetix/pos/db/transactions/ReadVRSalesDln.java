package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.SalesDln;
import de.mibetix.pos.beans.SalesDlnPosition;
import de.mibetix.pos.db.TableRows;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.mibetix.pos.beans.VRSalesInv;

/**
 * Reads the sales delivery note of the key (tenant, POS code, note id) with its positions, in a
 * VRSalesInv; null when there is none.
 */
public class ReadVRSalesDln extends TRead {

	private static final long serialVersionUID = 1L;

	public ReadVRSalesDln() {
		this.setNotify(false);
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		SalesDln d = (SalesDln) super.executeSQL(c, cache);
		if (d == null) {
			return null;
		}
		VRSalesInv vr = new VRSalesInv();
		vr.setSalesDln(d);
		for (SalesDlnPosition p : TableRows.select(c, cache.getCacheTable(SalesDlnPosition.class.getName()), SalesDlnPosition.class,
				"tenant_no = ? AND pos_cd = ? AND sales_dln_id = ? ORDER BY sales_dln_position_id", d.getTenantNo(), d.getPosCd(), d.getSalesDlnId())) {
			vr.getSalesDlnPositions().put(p.getSalesDlnPositionId(), p);
		}
		return vr;
	}
}
