/*
 * Holds one tax-rate entry: a code, a name, a rate in percent, a numeric id and an end date, each
 * reached through a plain getter and setter. The copy constructor and hashCode work from the first
 * four fields only.
 */
package de.mibetix.dsfinvk;

import java.util.Date;

public class StammCoreTax {
	private String taxCd;
	private String taxNm;
	private Double taxRatePercent;
	private Integer ustId;
	private Date validTo;

	public StammCoreTax() {
		super();
	}

	/**
	 * validTo is not copied and stays null in the new object.
	 */
	public StammCoreTax(StammCoreTax tax) {
		super();
		// A null argument fails here with a NullPointerException before any field is set.
		this.taxCd = tax.getTaxCd();
		this.taxNm = tax.getTaxNm();
		this.taxRatePercent = tax.getTaxRatePercent();
		this.ustId = tax.getUstId();
	}

	/**
	 * validTo is left out, so two entries that differ only in validTo hash alike. Null fields
	 * contribute 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With all four fields null, result runs 1, 31, 961, 29791 and ends at 923521.
		result = prime * result + ((this.taxCd == null) ? 0 : this.taxCd.hashCode());
		result = prime * result + ((this.taxNm == null) ? 0 : this.taxNm.hashCode());
		// Double.hashCode works from the value's bits, so 0.0 and -0.0 hash differently.
		result = prime * result + ((this.taxRatePercent == null) ? 0 : this.taxRatePercent.hashCode());
		result = prime * result + ((this.ustId == null) ? 0 : this.ustId.hashCode());
		return result;
	}

	public String getTaxCd() {
		return taxCd;
	}

	public void setTaxCd(String taxCd) {
		this.taxCd = taxCd;
	}

	public String getTaxNm() {
		return taxNm;
	}

	public void setTaxNm(String taxNm) {
		this.taxNm = taxNm;
	}

	public Double getTaxRatePercent() {
		return taxRatePercent;
	}

	public void setTaxRatePercent(Double taxRatePercent) {
		this.taxRatePercent = taxRatePercent;
	}

	public Integer getUstId() {
		return ustId;
	}

	public void setUstId(Integer ustId) {
		this.ustId = ustId;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}
}
