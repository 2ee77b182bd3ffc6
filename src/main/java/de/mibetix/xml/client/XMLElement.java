package de.mibetix.xml.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An element of a parsed XML tree: its qualified name, its attributes in document order and its
 * child elements.
 */
public class XMLElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String qname;

	private final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

	private final List<XMLElement> children = new ArrayList<XMLElement>();

	public XMLElement(String qname) {
		this.qname = qname;
	}

	public String getQname() {
		return this.qname;
	}

	public LinkedHashMap<String, String> getAttributes() {
		return this.attributes;
	}

	public List<XMLElement> getChildren() {
		return this.children;
	}
}
