/*
 * Holds the seven address and tax fields of a location as plain strings and gives them value
 * semantics. The copy constructor takes a snapshot of another instance, and equals and hashCode
 * work on the same seven fields, so instances with equal contents compare equal and hash alike.
 */
package de.mibetix.dsfinvk;

import java.util.Objects;

/**
 * Location data of a cash point (the business unit printed on the invoices). Compared by value:
 * StammCoreDaten.hashCodeLoc decides with it whether the location changed.
 */
public class StammCoreLoc {
	private String name;
	private String street;
	private String plz;
	private String city;
	private String countryCd;
	private String taxId;
	private String vatId;

	public StammCoreLoc() {
		super();
	}

	/**
	 * Copies the seven references one by one. Strings are immutable, so later setter calls on loc
	 * do not reach this copy. loc must not be null, or the first getter call throws
	 * NullPointerException.
	 */
	public StammCoreLoc(StammCoreLoc loc) {
		super();
		this.name = loc.getName();
		this.street = loc.getStreet();
		this.plz = loc.getPlz();
		this.city = loc.getCity();
		this.countryCd = loc.getCountryCd();
		this.taxId = loc.getTaxId();
		this.vatId = loc.getVatId();
	}

	/**
	 * Objects.hash accepts null fields and uses exactly the fields that equals compares, which
	 * keeps equal instances at equal hash codes; a field added to one method must be added to the
	 * other.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(this.name, this.street, this.plz, this.city, this.countryCd, this.taxId, this.vatId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof is false for null, so equals(null) returns false here; it is true for
		// subclasses too.
		if (!(obj instanceof StammCoreLoc)) {
			return false;
		}
		StammCoreLoc o = (StammCoreLoc) obj;
		// Objects.equals counts two null fields as equal, so two fresh instances from the
		// no-argument constructor are equal.
		return Objects.equals(this.name, o.name) && Objects.equals(this.street, o.street)
				&& Objects.equals(this.plz, o.plz) && Objects.equals(this.city, o.city)
				&& Objects.equals(this.countryCd, o.countryCd) && Objects.equals(this.taxId, o.taxId)
				&& Objects.equals(this.vatId, o.vatId);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPlz() {
		return plz;
	}

	public void setPlz(String plz) {
		this.plz = plz;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountryCd() {
		return countryCd;
	}

	public void setCountryCd(String countryCd) {
		this.countryCd = countryCd;
	}

	public String getTaxId() {
		return taxId;
	}

	public void setTaxId(String taxId) {
		this.taxId = taxId;
	}

	public String getVatId() {
		return vatId;
	}

	public void setVatId(String vatId) {
		this.vatId = vatId;
	}
}
