package de.mibetix.pos;

import de.mibetix.catalog.Catalog;
import de.mibetix.pos.cache.PosCache;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test databases made from pos.xml by the catalog code.
 */
public final class TestDb {

	private static final AtomicInteger COUNT = new AtomicInteger();

	private TestDb() {
	}

	/**
	 * A connection to a fresh in-memory Derby database with the tables of pos.xml.
	 */
	public static Connection open() throws Exception {
		return create("jdbc:derby:memory:pos" + COUNT.incrementAndGet() + ";create=true");
	}

	/**
	 * Creates the tables, indices and foreign keys of pos.xml in the (empty) database at url, e.g.
	 * "jdbc:derby:/tmp/x/pos;create=true", and returns a connection to it.
	 */
	public static Connection create(String url) throws Exception {
		Connection c = DriverManager.getConnection(url);
		Catalog catalog = new PosCache().getCatalog();
		catalog.createTables(c, Catalog.DERBY, false, null);
		catalog.createIndices(c, Catalog.DERBY, false, null);
		catalog.createForeignKeys(c, Catalog.DERBY, false, null);
		return c;
	}
}
