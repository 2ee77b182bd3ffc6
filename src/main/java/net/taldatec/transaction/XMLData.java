package net.taldatec.transaction;

import java.io.Serializable;

/**
 * The data of an XML request to the server; no member is read by the request handlers of this
 * program.
 */
public class XMLData implements Serializable {

	private static final long serialVersionUID = 1L;
}
