/*
 * Copies the header of a price list instance into a serializable bean. toJsSalesPricelistInstance
 * fills a new instance field by field from the row, and the getters read back the ids, the name
 * and the validity dates.
 */
package net.ixvavel.pos.beans;

import de.mibetix.pos.beans.SalesPricelistInstance;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable copy of a SalesPricelistInstance, the header of a price list instance.
 */
public class GJSSalesPricelistInstance implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Together with companyNo, departmentNo and marketNo, this is filled only by the factory
	 * method and has no getter.
	 */
	private Integer tenantNo;

	private Integer companyNo;

	private Integer departmentNo;

	private Integer marketNo;

	private Integer salesPricelistId;

	private Integer salesPricelistInstanceId;

	private String salesPricelistInstanceNm;

	private Date validFrom;

	private Date validTo;

	public Integer getSalesPricelistId() {
		return this.salesPricelistId;
	}

	public Integer getSalesPricelistInstanceId() {
		return this.salesPricelistInstanceId;
	}

	public String getSalesPricelistInstanceNm() {
		return this.salesPricelistInstanceNm;
	}

	public Date getValidFrom() {
		return this.validFrom;
	}

	public Date getValidTo() {
		return this.validTo;
	}

	/**
	 * Builds a new instance from the row. A null row throws NullPointerException.
	 */
	public static GJSSalesPricelistInstance toJsSalesPricelistInstance(SalesPricelistInstance spi) {
		// Each field below takes what the row returns, nulls included.
		GJSSalesPricelistInstance js = new GJSSalesPricelistInstance();

		js.tenantNo = spi.getTenantNo();
		js.companyNo = spi.getCompanyNo();
		js.departmentNo = spi.getDepartmentNo();
		js.marketNo = spi.getMarketNo();
		js.salesPricelistId = spi.getSalesPricelistId();
		js.salesPricelistInstanceId = spi.getSalesPricelistInstanceId();
		js.salesPricelistInstanceNm = spi.getSalesPricelistInstanceNm();
		js.validFrom = spi.getValidFrom();
		js.validTo = spi.getValidTo();

		return js;
	}
}
