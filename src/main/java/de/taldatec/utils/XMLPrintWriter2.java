package de.taldatec.utils;

import java.io.PrintWriter;

import net.taldatec.transaction.XMLPrintWriter;

/**
 * The XML writer of the structure backups: attributes, and escape for element text.
 */
public class XMLPrintWriter2 extends XMLPrintWriter {

	public XMLPrintWriter2(PrintWriter w) {
		super(w);
	}

	/** The text escaped for an element's content (a CR too, so that it survives parsing). */
	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}
}
