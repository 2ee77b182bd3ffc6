/*
 * Checks the transaction layer and the POS catalog against real databases. The first test inserts
 * two sales invoices, then reads, updates and deletes one of them through the PosCache, checking
 * after each step that the other row is unchanged. The second test captures the DDL that
 * PosCache.main prints and runs it on an empty in-memory Derby database. It then checks that the
 * tables it creates match the PosCache catalog.
 */
package net.taldatec.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.mibetix.catalog.Catalog;
import de.mibetix.catalog.JdbcCatalog;
import de.mibetix.catalog.Table;
import de.mibetix.pos.TestDb;
import de.mibetix.pos.beans.SalesInv;
import de.mibetix.pos.cache.PosCache;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DataLayerTest {

	/**
	 * Every field is derived from id, so each id gives a distinct row; id 2, for example, gives
	 * total 25.0, the base timestamp plus 2 ms, and employee "Anna 2".
	 */
	private static SalesInv salesInv(int id) {
		SalesInv s = new SalesInv();
		s.setTenantNo(7);
		s.setPosCd("P1");
		s.setSalesInvId(id);
		s.setSalesInvTs(new Date(1700000000123L + id));
		s.setCanceled(true);
		s.setTotalGrossPrice(12.5 * id);
		s.setEmployeeNm("Anna " + id);
		return s;
	}

	/**
	 * Invoices are compared as lists of getter values; customer number is never set, so it is
	 * compared at its default in both.
	 */
	private static List<Object> values(SalesInv s) {
		return Arrays.asList(s.getTenantNo(), s.getPosCd(), s.getSalesInvId(), s.getSalesInvTs(), s.getCanceled(),
				s.getTotalGrossPrice(), s.getEmployeeNm(), s.getCustomerNo());
	}

	/**
	 * The test expects null here when no row with that id exists.
	 */
	private static SalesInv read(Connection c, Cache cache, int id) throws TransactException {
		TRead tr = new TRead();
		tr.setKey(salesInv(id));
		tr.setRow(new SalesInv());
		return (SalesInv) tr.executeSQL(c, cache);
	}

	/**
	 * Sorting makes the comparison independent of the order of the catalog's table map.
	 */
	private static List<String> createSql(Catalog catalog) {
		return catalog.getTables().values().stream().map(Table::getCreateSQL).sorted().collect(Collectors.toList());
	}

	@Test
	void rowsAreWrittenReadUpdatedAndDeleted() throws Exception {
		PosCache cache = new PosCache();
		try (Connection c = TestDb.open()) {
			new TInsert(salesInv(1)).executeSQL(c, cache);
			new TInsert(salesInv(2)).executeSQL(c, cache);
			SalesInv one = read(c, cache, 1);
			assertEquals(values(salesInv(1)), values(one));

			SalesInv changed = salesInv(1);
			changed.setCanceled(false);
			changed.setTotalGrossPrice(3.25);
			// TUpdate gets the new row together with the row as it was read before.
			new TUpdate(changed, one).executeSQL(c, cache);
			assertEquals(values(changed), values(read(c, cache, 1)));
			assertEquals(values(salesInv(2)), values(read(c, cache, 2)));

			new TDelete(salesInv(1)).executeSQL(c, cache);
			assertNull(read(c, cache, 1));
			assertEquals(values(salesInv(2)), values(read(c, cache, 2)));
			// Unlike TRead, which returns null, a direct cache-table read of the deleted row must
			// throw with code 11.
			TransactException e = assertThrows(TransactException.class,
					() -> cache.getCacheTable(SalesInv.class.getName()).read(c, salesInv(1), new SalesInv()));
			assertEquals(11, e.getCode());
		}
	}

	@Test
	void printedDdlCreatesTheCatalogTables() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The finally block restores standard out even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			PosCache.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		try (Connection c = DriverManager.getConnection("jdbc:derby:memory:ddl;create=true"); Statement st = c.createStatement()) {
			for (String line : printed.toString("UTF-8").split("\\R")) {
				// Each printed line is executed with its first and last character removed.
				st.executeUpdate(line.substring(1, line.length() - 1));
			}
			Catalog created = new JdbcCatalog().load(c, Catalog.DERBY, "pos_db");
			assertEquals(createSql(new PosCache().getCatalog()), createSql(created));
			// Foreign keys are dropped before the tables they join.
			created.dropForeignKeys(c, Catalog.DERBY, false, null);
			created.dropTables(c, Catalog.DERBY, false, null);
			assertEquals(0, new JdbcCatalog().load(c, Catalog.DERBY, "pos_db").getTables().size());
		}
	}
}
