/*
 * Holds a POS system's serial number and base currency. Instances are made only by copying
 * another, and hashCode mixes both fields, so a change in either alters
 * StammCoreDaten.hashCodePos.
 */
package de.mibetix.dsfinvk;

public class StammCorePos {

	private String posSerialNumber;
	private String posBaseCurrency;
	
	
	/**
	 * Expects a non-null source; takes over both strings.
	 */
	public StammCorePos(StammCorePos pos) {
		super();
		this.posSerialNumber = pos.getPosSerialNumber();
		this.posBaseCurrency = pos.getPosBaseCurrency();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.posBaseCurrency == null) ? 0 : this.posBaseCurrency.hashCode());
		result = prime * result + ((this.posSerialNumber == null) ? 0 : this.posSerialNumber.hashCode());
		return result;
	}

	public String getPosSerialNumber() {
		return posSerialNumber;
	}

	public void setPosSerialNumber(String posSerialNumber) {
		this.posSerialNumber = posSerialNumber;
	}

	public String getPosBaseCurrency() {
		return posBaseCurrency;
	}

	public void setPosBaseCurrency(String posBaseCurrency) {
		this.posBaseCurrency = posBaseCurrency;
	}
}
