/*
 * Builds an in-memory cache model from the catalog named "pos" in the pos.xml resource found next
 * to this class. The constructor works in two passes: the first makes one CacheTable per catalog
 * table, with its columns and constants, and the second adds foreign keys once every table exists.
 * The static helpers each build a fresh cache and print SQL to standard output. create prints
 * create-table, index and foreign-key statements, and the other helpers print copy-insert or
 * update statements for fixed tenant and company numbers. main runs create.
 */
package de.mibetix.pos.cache;

import de.mibetix.catalog.Catalog;
import de.mibetix.catalog.ForeignKey;
import de.mibetix.catalog.ForeignKeyColumn;
import de.mibetix.catalog.PrimaryKeyColumn;
import de.mibetix.catalog.SqlType;
import de.mibetix.catalog.Table;
import de.mibetix.catalog.TableColumn;
import de.mibetix.catalog.XmlCatalog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheForeignKey;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.CacheTableIndex;
import net.taldatec.transaction.TransactException;

/** cache built from the "pos" catalog in pos.xml */
public class PosCache extends Cache {

	/** serialVersionUID */
	private static final long serialVersionUID = 1;

	/** catalog */
	private Catalog catalog;

	/** constructor */
	public PosCache() throws TransactException {
		InputStream in = null;
		XmlCatalog parser = new XmlCatalog();
		in = this.getClass().getResourceAsStream("pos.xml");
		LinkedHashMap<String, Catalog> catalogs = null;
		try {
			// An IOException from parsing is wrapped so the constructor only throws
			// TransactException.
			catalogs = parser.parse(in);
		} catch (IOException ioe) {
			throw new TransactException(ioe);
		}
		// Only the "pos" catalog is used, and any other catalogs parsed from the file are ignored.
		this.catalog = catalogs.get("pos");

		String packageName = "de.mibetix.pos.beans";
		// Keyed by the catalog's table key, so the second pass can find each CacheTable, both its
		// own and the one a foreign key refers to.
		Hashtable<String, CacheTable> map = new Hashtable<String, CacheTable>();
		for (String tn : this.catalog.getTables().keySet()) {
			Table t = this.catalog.getTables().get(tn);
			String name = t.getName().toLowerCase();
			String className = "";
			// Turns a plural name into a singular one, for example "categories" to "category" and
			// "taxes" to "tax". The "ies" and "xes" checks must come before the plain "s" check,
			// or "categories" would become "categorie".
			if (name.endsWith("ies")) {
				name = name.substring(0, name.length() - 3);
				name += "y";
			} else if (name.endsWith("xes")) {
				name = name.substring(0, name.length() - 3);
				name += "x";
			} else if (name.endsWith("s")) {
				name = name.substring(0, name.length() - 1);
			}
			// Drops underscores and upper-cases the letter that follows each one. For example,
			// "pos_tses" becomes "pos_tse" and then "PosTse", the bean class in
			// de.mibetix.pos.beans.
			boolean cap = true;
			for (int ii = 0; ii < name.length(); ii++) {
				char c = name.charAt(ii);
				if (c == '_') {
					cap = true;
				} else if (cap == true) {
					className += Character.toUpperCase(c);
					cap = false;
				} else {
					className += c;
				}
			}
			// Registered under the fully qualified bean class name, for example
			// de.mibetix.pos.beans.PosTse, together with the catalog's original table name.
			CacheTable ct = this.addCacheTable(packageName + "." + className, t.getName(), false);
			ct.setReplication(t.getReplication());
			map.put(tn, ct);
			for (String cn : t.getTableColumns().keySet()) {
				TableColumn tc = t.getTableColumn(cn);
				SqlType sqlType = tc.getSqlType();
				// option bits: 1 = nullable, 2 = primary key, 8 = tenant key
				int options = 0;
				// Bits are ORed together, so a non-nullable primary key column named tenant_no
				// gets 2 | 8 = 10.
				if (tc.isNullable() == true) {
					options = options | CacheTable.NULLABLE;
				}
				if (tc instanceof PrimaryKeyColumn) {
					options = options | CacheTable.PRIMARY_KEY;
				}
				// Matched by exact, case-sensitive column name, not by the column's role.
				if (tc.getName().equals("tenant_no") == true) {
					options = options | 8;
				}
				ct.addCacheTableColumn(cn, sqlType.getType(), sqlType.getLength(), sqlType.getPrecision(), options);
			}
			for (String cn : t.getConstants().keySet()) {
				String constantValue = t.getConstants().get(cn);
				// The constant's type is chosen by a leading double quote: "\"A\"" is added as a
				// String with its quotes kept, while "5" is added as an int.
				if (constantValue.startsWith("\"")) {
					ct.addConstant("String", cn, constantValue);
				} else {
					ct.addConstant("int", cn, constantValue);
				}
			}
		}
		// Foreign keys are added only now because a key may refer to a table that comes later in
		// the first pass's order.
		for (String tn : this.catalog.getTables().keySet()) {
			Table t = this.catalog.getTables().get(tn);
			CacheTable ct = map.get(tn);
			for (String fn : t.getForeignKeys().keySet()) {
				ForeignKey fk = t.getForeignKeys().get(fn);
				// The referenced table is looked up by its catalog key in the map filled by the
				// first pass.
				CacheForeignKey cacheForeignKey = ct.addCacheForeignKey(fn, map.get(fk.getRefName()));
				cacheForeignKey.setReplication(fk.getReplication());
				for (String fcn : fk.getForeignKeyColumns().keySet()) {
					ForeignKeyColumn fc = fk.getForeignKeyColumns().get(fcn);
					cacheForeignKey.addForeignKeyColumn(fc.getName(), fc.getReferencedName());
				}
			}
		}
	}

	/**
	 * Prints the schema as quoted statements, one per line: every create-table first, then every
	 * index, then every foreign key. Tables therefore come before the indexes and constraints that
	 * refer to them. A statement whose creation throws is skipped and the rest still print.
	 */
	public static void create() throws TransactException {
		PosCache cache = new PosCache();
		for (Iterator<String> it = cache.getCacheTables().keySet().iterator(); it.hasNext();) {
			CacheTable cacheTable = cache.getCacheTables().get(it.next());

		}

		for (Iterator<String> it = cache.getCacheTables().keySet().iterator(); it.hasNext();) {
			CacheTable t = cache.getCacheTables().get(it.next());
			try {
				t.getInsertSQL();
			} catch (Exception e) {
			}
		}

		for (Iterator<String> it = cache.getCacheTables().keySet().iterator(); it.hasNext();) {
			CacheTable t = cache.getCacheTables().get(it.next());
			try {
				System.out.println("\"" + t.getCreateSQL(false) + "\"");
			} catch (Exception e) {
			}
		}

		for (Iterator<String> it = cache.getCacheTables().keySet().iterator(); it.hasNext();) {
			CacheTable t = cache.getCacheTables().get(it.next());
			for (Iterator<String> it2 = t.getIndices().keySet().iterator(); it2.hasNext();) {
				try {
					CacheTableIndex ix = t.getIndices().get(it2.next());
					System.out.println("\"" + ix.getCreateSQL() + "\"");
				} catch (Exception e) {
				}
			}
		}

		for (Iterator<String> it = cache.getCacheTables().keySet().iterator(); it.hasNext();) {
			CacheTable t = cache.getCacheTables().get(it.next());
			for (Iterator<String> it3 = t.getForeignKeys().keySet().iterator(); it3.hasNext();) {
				try {
					CacheForeignKey f = t.getForeignKeys().get(it3.next());
					System.out.println("\"" + f.getCreateSQL() + "\"");

				} catch (Exception e) {
				}
			}
		}


	}


	
	/**
	 * Prints copy statements for rows with tenant 2010 and company 3, with company_no replaced by
	 * 11. Only tables for which columnsInPrimKey accepts whereData and notPrimKey get a statement.
	 */
	public static void insertCopyCompany() throws TransactException {
		PosCache cache = new PosCache();

		Hashtable<String, Object> replaceData = new Hashtable<String, Object>();
		replaceData.put("company_no",new Integer(11));

		Hashtable<String, Object> whereData = new Hashtable<String, Object>();
		whereData.put("tenant_no",new Integer(2010));
		whereData.put("company_no",new Integer(3));

		// Passed only as the second argument to columnsInPrimKey and never to the statement
		// builder.
		Hashtable<String, Object> notPrimKey = new Hashtable<String, Object>();
		notPrimKey.put("department_no",new Integer(2010));
		notPrimKey.put("businessunit_no",new Integer(3));
		notPrimKey.put("pos_cd","");



		for (Iterator<String> it = cache.getCacheTables().keySet().iterator(); it.hasNext();) {
			CacheTable t = cache.getCacheTables().get(it.next());
			if(t.columnsInPrimKey(whereData, notPrimKey)){
			try {
				System.out.println(t.createInsertForTableDataCopy(replaceData, whereData));
			} catch (Exception e) {
			}
			}
		}

	}

	/**
	 * Same pattern for tenant 623, company 1, department 1, copying into department 2. Here
	 * notPrimKey drops department_no and keeps business unit and POS code.
	 */
	public static void insertCopyDepartment() throws TransactException {
		PosCache cache = new PosCache();

		Hashtable<String, Object> replaceData = new Hashtable<String, Object>();
		replaceData.put("company_no",new Integer(1));
		replaceData.put("department_no",new Integer(2));

		Hashtable<String, Object> whereData = new Hashtable<String, Object>();
		whereData.put("tenant_no",new Integer(623));
		whereData.put("company_no",new Integer(1));
		whereData.put("department_no",new Integer(1));

		Hashtable<String, Object> notPrimKey = new Hashtable<String, Object>();
		notPrimKey.put("businessunit_no",new Integer(2));
		notPrimKey.put("pos_cd","");



		for (Iterator<String> it = cache.getCacheTables().keySet().iterator(); it.hasNext();) {
			CacheTable t = cache.getCacheTables().get(it.next());
			if(t.columnsInPrimKey(whereData, notPrimKey)){
			try {
				System.out.println(t.createInsertForTableDataCopy(replaceData, whereData));
			} catch (Exception e) {
			}
			}
		}

	}
	
	/**
	 * Same pattern at business-unit level, where whereData also holds businessunit_no and
	 * notPrimKey holds only pos_cd.
	 */
	public static void insertCopyBusinessunit() throws TransactException {
		PosCache cache = new PosCache();

		Hashtable<String, Object> replaceData = new Hashtable<String, Object>();
		replaceData.put("company_no",new Integer(1));
		replaceData.put("department_no",new Integer(2));
		replaceData.put("businessunit_no",new Integer(2));

		Hashtable<String, Object> whereData = new Hashtable<String, Object>();
		whereData.put("tenant_no",new Integer(623));
		whereData.put("company_no",new Integer(1));
		whereData.put("department_no",new Integer(1));
		whereData.put("businessunit_no",new Integer(2));

		Hashtable<String, Object> notPrimKey = new Hashtable<String, Object>();
		notPrimKey.put("pos_cd","");



		for (Iterator<String> it = cache.getCacheTables().keySet().iterator(); it.hasNext();) {
			CacheTable t = cache.getCacheTables().get(it.next());
			if(t.columnsInPrimKey(whereData, notPrimKey)){
			try {
				System.out.println(t.createInsertForTableDataCopy(replaceData, whereData));
			} catch (Exception e) {
			}
			}
		}

	}
	
	/**
	 * Instead of copying, prints update statements that set department_no from 1 to 2 for tenant
	 * 623, company 1, business unit 2. Tables are picked with containsColumns on whereData, not
	 * with columnsInPrimKey.
	 */
	public static void updateBusinessunitData() throws TransactException {
		PosCache cache = new PosCache();

		Hashtable<String, Object> setData = new Hashtable<String, Object>();
		setData.put("company_no",new Integer(1));
		setData.put("department_no",new Integer(2));

		Hashtable<String, Object> whereData = new Hashtable<String, Object>();
		whereData.put("tenant_no",new Integer(623));
		whereData.put("company_no",new Integer(1));
		whereData.put("department_no",new Integer(1));
		whereData.put("businessunit_no",new Integer(2));



		for (Iterator<String> it = cache.getCacheTables().keySet().iterator(); it.hasNext();) {
			CacheTable t = cache.getCacheTables().get(it.next());
			if(t.containsColumns(whereData)){
			try {
				System.out.println(t.createUpdateForTableDataCopy(setData, whereData));
			} catch (Exception e) {
			}
			}
		}

	}	

	/**
	 * Runs only create, and a TransactException from building the cache is printed as a stack
	 * trace.
	 */
	public static void main(String[] args) {
		try {
			 PosCache.create();
		} catch (TransactException e) {
			e.printStackTrace();
		}
	}

	/** getCatalog */
	public Catalog getCatalog() {
		// Returns the catalog kept by the constructor, the same object on every call.
		return this.catalog;
	}

}
