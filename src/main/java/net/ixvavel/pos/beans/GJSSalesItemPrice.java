package net.ixvavel.pos.beans;

import de.mibetix.pos.beans.SalesItemPrice;

import java.io.Serializable;

import net.ixvavel.tools.DoubleUtils;

/**
 * Serializable copy of a SalesItemPrice, the price of an item for one profession in a price list
 * instance; doubleToString adds the prices as text.
 */
public class GJSSalesItemPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer tenantNo;

	private Integer companyNo;

	private Integer departmentNo;

	private Integer marketNo;

	private Integer salesPricelistId;

	private Integer salesPricelistInstanceId;

	private String itemCd;

	private Integer itemProfessionNo;

	private Double itemGrossPrice;

	private String itemGrossPriceDesc;

	private Boolean specialPrice;

	private Double commissionOnSales;

	private Double commissionPrice;

	private String commissionPriceDesc;

	public Integer getSalesPricelistInstanceId() {
		return this.salesPricelistInstanceId;
	}

	public String getItemCd() {
		return this.itemCd;
	}

	public Integer getItemProfessionNo() {
		return this.itemProfessionNo;
	}

	public Double getItemGrossPrice() {
		return this.itemGrossPrice;
	}

	public Boolean getSpecialPrice() {
		return this.specialPrice;
	}

	public Double getCommissionOnSales() {
		return this.commissionOnSales;
	}

	public Double getCommissionPrice() {
		return this.commissionPrice;
	}

	/**
	 * Builds a new instance from the row. A null row throws NullPointerException.
	 */
	public static GJSSalesItemPrice toJsSalesItemPrice(SalesItemPrice sip) {
		GJSSalesItemPrice js = new GJSSalesItemPrice();

		js.tenantNo = sip.getTenantNo();
		js.companyNo = sip.getCompanyNo();
		js.departmentNo = sip.getDepartmentNo();
		js.marketNo = sip.getMarketNo();
		js.salesPricelistId = sip.getSalesPricelistId();
		js.salesPricelistInstanceId = sip.getSalesPricelistInstanceId();
		js.itemCd = sip.getItemCd();
		js.itemProfessionNo = sip.getItemProfessionNo();
		js.itemGrossPrice = sip.getItemGrossPrice();
		js.specialPrice = sip.getSpecialPrice();
		js.commissionOnSales = sip.getCommissionOnSales();
		js.commissionPrice = sip.getCommissionPrice();

		return js;
	}

	/**
	 * Fills the text prices from the numeric ones ("" for none).
	 */
	public void doubleToString() {
		this.itemGrossPriceDesc = DoubleUtils.defaultIfNull(this.itemGrossPrice, "");
		this.commissionPriceDesc = DoubleUtils.defaultIfNull(this.commissionPrice, "");
	}
}
