package net.ixvavel.pos.beans;

import java.io.Serializable;

/**
 * The customer master of a CRS order. Nothing fills it yet; an order carries it for the client.
 */
public class GJSCustomerMaster implements Serializable {

	private static final long serialVersionUID = 1L;
}
