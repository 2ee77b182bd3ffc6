/*
 * Builds a new installation in a JUnit temp dir before each test: the tomcat directory from stubs
 * is copied in, set to a free port and given a setenv.sh with this JVM's java, data directory and
 * class path, old wars and an old report are placed, and the work directory gets new wars, a
 * report, an SQL script and two tool jars. The Derby database is created with extra currency rows
 * and a table legacy, then shut down so other processes can open it. Each test runs PosUpdate in
 * its own JVM through update(), which writes to update.log, then checks the exit code, the files
 * moved to work/backup, and the database.
 */
package net.mibetix.pos.update;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.mibetix.pos.TestDb;
import net.cli.service.ServiceUtils;
import net.cli.service.tomcat.ITomcatService;
import stubs.ToolJar;

/**
 * PosUpdate run as the README runs it, in its own JVM and working directory, against the stand-in
 * Tomcat dir (stubs/tomcat) running the service on a Derby database made from pos.xml.
 */
class PosUpdateTest {

	static final String CATALOG = "src/main/resources/de/mibetix/pos/cache/pos.xml";

	@TempDir
	Path tmp;
	File service, conf, reports, appbase, work, db;
	int port;
	ITomcatService tomcat;

	@BeforeEach
	void layout() throws Exception {
		service = tmp.resolve("service").toFile();
		conf = new File(service, "conf/Catalina/localhost");
		reports = new File(service, "webapps/ROOT/5p2");
		appbase = tmp.resolve("appbase").toFile();
		work = tmp.resolve("work").toFile();
		db = tmp.resolve("data/posdb").toFile();
		// The port comes from a socket closed at once; it then goes into server.xml and the
		// service URL given to the update.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FileUtils.copyDirectory(new File("stubs/tomcat"), service);
		// Every 8080 in the copied server.xml becomes the free port.
		write(new File(service, "conf/server.xml"), read(new File(service, "conf/server.xml")).replace("8080", "" + port));
		// pos.data is the parent of posdb, so the service opens the same database the test builds.
		write(new File(service, "bin/setenv.sh"), "JAVA='" + javaBin() + "'\nJAVA_OPTS='-Dpos.data=" + db.getParent() + "'\nCLASSPATH='"
				+ System.getProperty("java.class.path") + "'\nSERVICE_CONTEXT=pos5p2.xml\n");
		FileUtils.copyFile(new File("conf/pos-satellite.xml"), new File(conf, "pos5p2.xml"));
		// A second context file that the update must back up and leave with the same content.
		write(new File(conf, "pos5a2.xml"), "<Context/>");
		write(new File(reports, "old.jrxml"), "old");
		// There is no new admin-service war in work, so that war must keep its old content.
		for (String war : new String[] { "pos-satellite-service", "pos-satellite-admin-service", "pay-service" }) {
			write(new File(appbase, war + ".war"), "old " + war);
		}
		write(new File(work, "war/pos-satellite-service.war"), "new");
		write(new File(work, "war/pay-service.war"), "new");
		write(new File(work, "reports/new.jrxml"), "new");
		// The script adds CHF for tenant 5, so after a full update the codes are CHF, EUR and USD.
		write(new File(work, "Script1.sql"), "INSERT INTO currencies (tenant_no, currency_cd, currency_symbol) VALUES (5, 'CHF', 'Fr');\n");
		// stopsWhenDbToolFails rewrites this jar with another main class to make the tool fail.
		ToolJar.write(new File(work, "db-tool.jar"), "stubs.dbtool.DbTool");
		ToolJar.write(new File(work, "migration-tool.jar"), "stubs.migration.MigrationTool");

		try (Connection c = TestDb.create("jdbc:derby:" + db + ";create=true")) {
			c.createStatement().execute("INSERT INTO currencies VALUES (5, 'EUR', 'E'), (5, 'USD', '$')");
			// not in pos.xml: the rebuild from the catalog drops it
			c.createStatement().execute("CREATE TABLE legacy (x INT)");
		}
		// Releases the embedded database before the service or the update opens it.
		shutDown();
		tomcat = ServiceUtils.getTomcatService("pos", service);
	}

	@AfterEach
	void stop() throws Exception {
		// One test replaces shutdown.sh with a script that exits 1; putting the original back lets
		// the service be stopped after every test.
		write(new File(service, "bin/shutdown.sh"), read(new File("stubs/tomcat/bin/shutdown.sh")));
		tomcat.stopService();
	}

	@Test
	void updatesTheInstallation() throws Exception {
		assertTrue(tomcat.startService());
		// The pid before the update shows afterwards that this process ended and another one runs.
		long pid = pid();
		// The log is read only when the assertion fails, through the supplier.
		assertEquals(0, update(), this::log);

		assertFalse(ProcessHandle.of(pid).isPresent(), "the old service was stopped");
		assertTrue(ProcessHandle.of(pid()).isPresent(), "a new one was started");
		assertEquals("old pos-satellite-service", read(new File(work, "backup/appbase/pos-satellite-service.war")));
		assertEquals("old pay-service", read(new File(work, "backup/appbase/pay-service.war")));
		assertEquals("new", read(new File(appbase, "pos-satellite-service.war")));
		assertEquals("new", read(new File(appbase, "pay-service.war")));
		assertEquals("old pos-satellite-admin-service", read(new File(appbase, "pos-satellite-admin-service.war")));
		assertEquals("old", read(new File(work, "backup/reports/old.jrxml")));
		// The reports directory holds only the new report; the old one lives in the backup.
		assertArrayEquals(new String[] { "new.jrxml" }, reports.list());
		assertEquals(read(new File(work, "backup/config/pos5a2.xml")), read(new File(conf, "pos5a2.xml")));
		assertTrue(new File(conf, "pos5p2.xml").exists());
		assertTrue(new File(work, "backup/database/service.properties").exists());
		assertTrue(new File(work, "backup/backup-pos-5-2-0").isFile());
		assertTrue(log().contains("posUrl answers"), "migration tool ran");

		// The service is stopped before the test opens the database itself; false means legacy
		// must be gone after the rebuild from the catalog.
		assertTrue(tomcat.stopService());
		assertEquals(List.of("CHF", "EUR", "USD"), currencies(false));
	}

	@Test
	void putsTheReportsBackWithoutNewOnes() throws Exception {
		// Without a work/reports directory the update must put the old report back.
		FileUtils.deleteDirectory(new File(work, "reports"));
		assertEquals(0, update(), this::log);
		assertEquals("old", read(new File(reports, "old.jrxml")));
	}

	@Test
	void stopsWhenDbToolFails() throws Exception {
		ToolJar.write(new File(work, "db-tool.jar"), "stubs.dbtool.Missing");
		// The update must stop before the restore starts, leaving the database as built: legacy
		// still there and no CHF.
		assertNotEquals(0, update(), this::log);
		assertFalse(log().contains("begin db-tool restore"), this::log);
		assertEquals(List.of("EUR", "USD"), currencies(true));
	}

	/** The rows of currencies; whether the table legacy, which is not in pos.xml, is still there. */
	List<String> currencies(boolean legacy) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:derby:" + db)) {
			// LEGACY in upper case, since Derby stores unquoted names that way.
			assertEquals(legacy, c.getMetaData().getTables(null, null, "LEGACY", null).next());
			List<String> rows = new ArrayList<>();
			ResultSet rs = c.createStatement().executeQuery("SELECT currency_cd FROM currencies ORDER BY currency_cd");
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
			return rows;
		} finally {
			// Shuts Derby down even when an assertion fails, so the database stays free for the
			// next process.
			shutDown();
		}
	}

	@Test
	void stopsWhenTheServiceDoesNotStop() throws Exception {
		assertTrue(tomcat.startService());
		// Stopping then fails, so the update must exit with 1 before touching config, wars or the
		// backup.
		write(new File(service, "bin/shutdown.sh"), "#!/bin/sh\nexit 1\n");
		assertEquals(1, update(), this::log);
		assertTrue(log().contains("[FATAL ERROR] Der Dienst 'pos' konnte nicht gestoppt werden."), this::log);
		assertTrue(new File(conf, "pos5p2.xml").exists());
		assertEquals("old pay-service", read(new File(appbase, "pay-service.war")));
		assertFalse(new File(work, "backup/config").exists());
	}

	int update() throws Exception {
		// The child runs with work as its directory, so the catalog is passed as an absolute path;
		// its output and errors go to update.log, and waitFor returns the exit code.
		return new ProcessBuilder(javaBin(), "-cp", System.getProperty("java.class.path"), PosUpdate.class.getName(), javaBin(), "pos",
				service.getPath(), appbase.getPath(), db.getPath(), new File(CATALOG).getAbsolutePath(), "pos", "5", "2", "0", "P1",
				"http://127.0.0.1:9/", "http://127.0.0.1:" + port + "/").directory(work).redirectErrorStream(true)
				.redirectOutput(new File(tmp.toFile(), "update.log")).start().waitFor();
	}

	String log() {
		try {
			return read(new File(tmp.toFile(), "update.log"));
		} catch (Exception e) {
			return e.toString();
		}
	}

	long pid() throws Exception {
		// Reads the running service's pid from temp/service.pid under the service directory.
		return Long.parseLong(read(new File(service, "temp/service.pid")).trim());
	}

	void shutDown() {
		try {
			DriverManager.getConnection("jdbc:derby:" + db + ";shutdown=true");
		} catch (SQLException e) {
			// 08006 is the state Derby reports on a successful shutdown of one database; any other
			// state fails the test.
			assertEquals("08006", e.getSQLState());
		}
	}

	static String javaBin() {
		// The child processes use the same Java as this test.
		return Path.of(System.getProperty("java.home"), "bin", "java").toString();
	}

	static String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	static void write(File f, String s) throws Exception {
		// Parent directories are created so files can go into fresh nested paths.
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), s);
	}
}
