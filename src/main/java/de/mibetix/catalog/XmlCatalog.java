package de.mibetix.catalog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads catalogs from their XML form:
 * <pre>
 * &lt;catalog name="pos"&gt;
 *   &lt;table name="sales_invs" [replication="..."]&gt;
 *     &lt;column name="tenant_no" type="INTEGER" primary-key="true"/&gt;
 *     &lt;column name="amount" type="DECIMAL" length="12" precision="2" nullable="false"/&gt;
 *     &lt;foreign-key name="..." ref-table="..." [replication="..."]&gt;&lt;column name="..." ref="..."/&gt;&lt;/foreign-key&gt;
 *     &lt;constant name="..." value="..."/&gt;
 *   &lt;/table&gt;
 * &lt;/catalog&gt;
 * </pre>
 * type is a java.sql.Types field name; length and precision default to 0, nullable to true;
 * primary-key columns are never nullable. The document is one catalog, keyed by its name.
 */
public class XmlCatalog {

	public LinkedHashMap<String, Catalog> parse(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("no catalog input");
		}
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
		Catalog catalog = new Catalog(root.getAttribute("name"));
		for (Element te : children(root, "table")) {
			catalog.getTables().put(te.getAttribute("name"), table(te));
		}
		LinkedHashMap<String, Catalog> catalogs = new LinkedHashMap<String, Catalog>();
		catalogs.put(catalog.getName(), catalog);
		return catalogs;
	}

	private static Table table(Element te) {
		Table t = new Table(te.getAttribute("name"), attribute(te, "replication"));
		for (Element e : children(te, "column")) {
			SqlType type = new SqlType(SqlType.typeCode(e.getAttribute("type")), number(e, "length"), number(e, "precision"));
			String name = e.getAttribute("name");
			t.addTableColumn("true".equals(e.getAttribute("primary-key")) ? new PrimaryKeyColumn(name, type)
					: new TableColumn(name, type, !"false".equals(e.getAttribute("nullable"))));
		}
		for (Element e : children(te, "constant")) {
			t.getConstants().put(e.getAttribute("name"), e.getAttribute("value"));
		}
		for (Element e : children(te, "foreign-key")) {
			ForeignKey fk = new ForeignKey(e.getAttribute("name"), e.getAttribute("ref-table"));
			fk.setReplication(attribute(e, "replication"));
			for (Element fc : children(e, "column")) {
				fk.addForeignKeyColumn(new ForeignKeyColumn(fc.getAttribute("name"), fc.getAttribute("ref")));
			}
			t.getForeignKeys().put(fk.getName(), fk);
		}
		return t;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static int number(Element e, String name) {
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name).trim()) : 0;
	}
}
