package net.taldatec.transaction;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * The writer of XML reports.
 */
public class XMLPrintWriter extends PrintWriter {

	public XMLPrintWriter(Writer out) {
		super(out);
	}

	/**
	 * Writes name="value" with a leading space and the value escaped; nothing for a null value.
	 */
	public void printAttribute(String name, Object value) {
		if (value != null) {
			print(" " + name + "=\"" + value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					.replace("\"", "&quot;").replace("'", "&apos;") + "\"");
		}
	}
}
