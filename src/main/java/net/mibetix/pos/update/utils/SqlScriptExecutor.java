package net.mibetix.pos.update.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.derby.tools.ij;

/** Runs SQL scripts on an embedded Derby database and shuts that database down again. */
public class SqlScriptExecutor {

	private String url;

	/**
	 * Runs the scripts in order with Derby's own script runner (statements end with ';', each
	 * one commits), echoing them and their results. A failed statement does not stop its
	 * script, but an exception after it tells the caller.
	 */
	public void executeScripts(String url, File... scripts) throws Exception {
		this.url = url;
		try (Connection c = DriverManager.getConnection(url)) {
			for (File script : scripts) {
				int errors;
				try (InputStream in = new FileInputStream(script)) {
					errors = ij.runScript(c, in, "UTF-8", System.out, "UTF-8");
				}
				if (errors > 0) {
					throw new SQLException(script + ": " + errors + " statement(s) failed");
				}
			}
		}
	}

	/** Shuts the database down, so that another JVM (the service) may boot it next. */
	public void shutDownDerbyDatabase() throws SQLException {
		try {
			DriverManager.getConnection(url + ";shutdown=true").close();
		} catch (SQLException e) {
			// Derby reports a clean shutdown of one database with SQLState 08006.
			if (! "08006".equals(e.getSQLState())) {
				throw e;
			}
		}
	}
}
