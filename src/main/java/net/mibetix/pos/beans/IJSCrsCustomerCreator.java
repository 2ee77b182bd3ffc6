package net.mibetix.pos.beans;

/**
 * Fills a CRS customer from some source (an order of the booking server, a list of attributes).
 */
public interface IJSCrsCustomerCreator {

	public void fillJSCrsCustomer(JSCrsCustomer crsCustomer);
}
