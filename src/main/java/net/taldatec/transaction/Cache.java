package net.taldatec.transaction;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tables of a database, each keyed by the class name of its row bean. Subclasses register
 * their tables (PosCache builds them from its catalog). Bean classes are not loaded here, so a
 * table may be registered for a bean that does not exist.
 */
public class Cache implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, CacheTable> cacheTables = new LinkedHashMap<String, CacheTable>();

	/**
	 * Registers a table for the bean class. The flag is passed as false by every caller and has
	 * no effect.
	 */
	protected CacheTable addCacheTable(String beanClassName, String tableName, boolean flag) {
		CacheTable cacheTable = new CacheTable(tableName);
		this.cacheTables.put(beanClassName, cacheTable);
		return cacheTable;
	}

	/**
	 * The tables keyed by bean class name, in registration (catalog) order.
	 */
	public Map<String, CacheTable> getCacheTables() {
		return this.cacheTables;
	}

	/**
	 * The table of the bean class, or null when none is registered.
	 */
	public CacheTable getCacheTable(String beanClassName) {
		return this.cacheTables.get(beanClassName);
	}

	/**
	 * The table of the row's class; code 14 when the cache has none.
	 */
	CacheTable getCacheTable(TRow row) throws TransactException {
		CacheTable cacheTable = getCacheTable(row.getClass().getName());
		if (cacheTable == null) {
			throw new TransactException(14, "no cache table for " + row.getClass().getName());
		}
		return cacheTable;
	}
}
