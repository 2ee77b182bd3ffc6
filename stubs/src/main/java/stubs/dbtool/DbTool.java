/*
 * Stand-in for the outside db-tool program (db-tool.jar), which backs up and restores the POS
 * Derby database; PosUpdate runs it, and the README uses it to make the service's first database.
 * It works with the project's own catalog and XML structure backup code:
 *   backup  jarfile:=<file> source-db:=jdbc:derby:<dir> database-type:=derby
 *   restore [jarfile:=<file>] target-db:=jdbc:derby:<dir> database-type:=derby [catalog-file:=<pos.xml>] [create-db:=true]
 * backup writes the XML structure backup jar of every table. restore with a catalog file drops the
 * tables that are there and creates those of the catalog, loads the rows of the jar (without one
 * the database stays empty), then creates the catalog's indices and foreign keys; create-db:=true
 * creates the database when it does not exist.
 * Run: java -cp <classpath> stubs.dbtool.DbTool backup|restore key:=value ...
 */
package stubs.dbtool;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import de.mibetix.catalog.Catalog;
import de.mibetix.catalog.JdbcCatalog;
import de.mibetix.catalog.XmlCatalog;
import de.mibetix.db.RestoreByXMLStructure;
import de.taldatec.db.task.AbstractBackupByXMLStructureTask;

public class DbTool {

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            int p = args[i].indexOf(":=");
            a.put(args[i].substring(0, p), args[i].substring(p + 2));
        }
        String db = args.length > 0 && args[0].equals("backup") ? a.get("source-db") : a.get("target-db");
        if (args.length == 0 || db == null || !(args[0].equals("backup") && a.containsKey("jarfile") || args[0].equals("restore"))) {
            System.err.println("usage: backup jarfile:=<file> source-db:=<url> | restore [jarfile:=<file>] target-db:=<url> [catalog-file:=<file>] [create-db:=true]");
            System.exit(2);
        }
        if (args[0].equals("backup")) {
            backup(db, new File(a.get("jarfile")));
        }
        else {
            restore(db, a.containsKey("jarfile") ? new File(a.get("jarfile")) : null, a.containsKey("catalog-file") ? new File(a.get("catalog-file")) : null,
                    "true".equals(a.get("create-db")));
        }
        try {
            DriverManager.getConnection(db + ";shutdown=true");
        }
        catch (SQLException ex) {
            // 08006: the database has been shut down
        }
    }

    public static void backup(String url, File jar) throws Exception {
        File dir = jar.getAbsoluteFile().getParentFile();
        String name = jar.getName().endsWith(".jar") ? jar.getName().substring(0, jar.getName().length() - 4) : jar.getName();
        try (Connection c = DriverManager.getConnection(url)) {
            new AbstractBackupByXMLStructureTask() {
                protected PrintWriter getPrintWriter() {
                    return new PrintWriter(new OutputStreamWriter(System.out));
                }

                protected void closePrintWriter(PrintWriter w) {
                    w.flush();
                }

                protected Connection getConnection() {
                    return c;
                }

                protected void closeConnection(Connection connection) {
                }

                protected String getBackupDir() {
                    return dir.getPath();
                }

                protected String getFileName() {
                    return name;
                }

                protected Catalog getCatalog(Connection connection) {
                    try {
                        return new JdbcCatalog().load(connection, Catalog.DERBY, "pos_db");
                    }
                    catch (SQLException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
            }.execute();
        }
        if (!jar.getName().endsWith(".jar")) {
            File written = new File(dir, name + ".jar");
            jar.delete();
            if (!written.renameTo(jar)) {
                throw new IllegalStateException("cannot rename " + written + " to " + jar);
            }
        }
    }

    public static void restore(String url, File jar, File catalogFile, boolean createDb) throws Exception {
        PrintWriter log = new PrintWriter(new OutputStreamWriter(System.out), true);
        try (Connection c = DriverManager.getConnection(url + (createDb ? ";create=true" : ""))) {
            Catalog catalog = null;
            if (catalogFile != null) {
                try (InputStream in = new FileInputStream(catalogFile)) {
                    catalog = new XmlCatalog().parse(in).values().iterator().next();
                }
                Catalog old = new JdbcCatalog().load(c, Catalog.DERBY, "pos_db");
                old.dropViews(c, Catalog.DERBY, true, log);
                old.dropForeignKeys(c, Catalog.DERBY, true, log);
                old.dropTables(c, Catalog.DERBY, true, log);
                catalog.createTables(c, Catalog.DERBY, false, log);
            }
            if (jar != null) {
                c.setAutoCommit(false);
                new RestoreByXMLStructure().restore(c, jar, log);
                c.setAutoCommit(true);
            }
            if (catalog != null) {
                catalog.createIndices(c, Catalog.DERBY, false, log);
                catalog.createForeignKeys(c, Catalog.DERBY, false, log);
            }
        }
    }
}
