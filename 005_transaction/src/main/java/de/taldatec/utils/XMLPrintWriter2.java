package de.taldatec.utils;

import java.io.PrintWriter;

import net.taldatec.transaction.XMLPrintWriter;

/**
 * The XML writer of the structure backups: attributes and escaped element text.
 */
public class XMLPrintWriter2 extends XMLPrintWriter {

	public XMLPrintWriter2(PrintWriter w) {
		super(w);
	}

	/** Writes &lt;name&gt;text&lt;/name&gt;, the text escaped (a CR too, so that it survives parsing). */
	public void printElement(String name, String text) {
		print("<" + name + ">" + escape(text) + "</" + name + ">");
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}
}
