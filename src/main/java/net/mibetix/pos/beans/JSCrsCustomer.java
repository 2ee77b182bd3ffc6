/*
 * Holds a booking server customer as six nullable fields. An object is filled either through the
 * setters or by passing an IJSCrsCustomerCreator to the constructor, which calls the creator back
 * with the new, still empty object.
 */
package net.mibetix.pos.beans;

import java.io.Serializable;

/**
 * A customer of the booking server (CRS) as the POS client gets it.
 */
public class JSCrsCustomer implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer customerId;
	private Integer customerNo;
	private String customerMasterCode;
	private String customerTitle;
	private String customerFirstNm;
	private String customerLastNm;

	/**
	 * Leaves all six fields null until the setters fill them.
	 */
	public JSCrsCustomer() {
	}

	/** A customer filled by the creator. */
	public JSCrsCustomer(IJSCrsCustomerCreator creator) {
		// The creator runs before the constructor returns, so it sees only null fields and fills
		// them through the setters. An exception it throws ends the construction, and a null
		// creator throws NullPointerException.
		creator.fillJSCrsCustomer(this);
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(Integer customerNo) {
		this.customerNo = customerNo;
	}

	public String getCustomerMasterCode() {
		return customerMasterCode;
	}

	public void setCustomerMasterCode(String customerMasterCode) {
		this.customerMasterCode = customerMasterCode;
	}

	public String getCustomerTitle() {
		return customerTitle;
	}

	public void setCustomerTitle(String customerTitle) {
		this.customerTitle = customerTitle;
	}

	public String getCustomerFirstNm() {
		return customerFirstNm;
	}

	public void setCustomerFirstNm(String customerFirstNm) {
		this.customerFirstNm = customerFirstNm;
	}

	public String getCustomerLastNm() {
		return customerLastNm;
	}

	public void setCustomerLastNm(String customerLastNm) {
		this.customerLastNm = customerLastNm;
	}
}
