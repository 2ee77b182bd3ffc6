package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.PosDrawerPrinter;

import net.taldatec.transaction.TRead;

/**
 * Reads the printer of the given type selected for a drawer of the till; null when none is.
 */
public class TGetSelectedDrawerPrinter extends TRead {

	private static final long serialVersionUID = 1L;

	private final PosDrawerPrinter printer = new PosDrawerPrinter();

	public TGetSelectedDrawerPrinter() {
		setNotify(false);
		setKey(this.printer);
		setRow(new PosDrawerPrinter());
	}

	public void setTenantNo(Integer tenantNo) {
		this.printer.setTenantNo(tenantNo);
	}

	public void setPosCd(String posCd) {
		this.printer.setPosCd(posCd);
	}

	public void setDrawerNo(Integer drawerNo) {
		this.printer.setDrawerNo(drawerNo);
	}

	public void setPrinterType(Integer printerType) {
		this.printer.setPrinterType(printerType);
	}
}
