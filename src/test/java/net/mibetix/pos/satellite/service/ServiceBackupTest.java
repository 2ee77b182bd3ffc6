/*
 * Checks the reset=backup and reset=restore requests of a running service. A backup is written as
 * a jar with one XML entry per table under the data directory's backup folder, and its answer
 * lists row counts. Restoring the jar into a fresh database with pos_cd replaced by P9 shows the
 * rows carry over to another till. A table locked during the backup cuts the answer short, and
 * online restore is answered with a refusal text.
 */
package net.mibetix.pos.satellite.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.jar.JarFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.db.RestoreByXMLStructure;
import stubs.dbtool.DbTool;

/** ?reset=backup writes the XML structure backup, which restores as another till; ?reset=restore is refused. */
class ServiceBackupTest extends ServiceTestBase {

    @BeforeAll
    static void start() throws Exception {
        startService(365);
    }

    @Test
    void backupAndRestoreAsAnotherTill() throws Exception {
        // A session row that must come back after the restore under the new pos_cd.
        sql("INSERT INTO pos_sessions (tenant_no, pos_cd, drawer_no, pos_session_id) VALUES (1, 'P1', 2, 40)");
        String answer = get("reset=backup&name=b1");
        File jar = data.resolve("backup/b1.jar").toFile();
        assertTrue(answer.startsWith("Backup to " + jar.getAbsolutePath()), answer);
        assertTrue(answer.contains("users: 1 rows") && answer.trim().endsWith("Backup created."), answer);
        // The users entry holds the admin row as plain XML.
        try (JarFile jf = new JarFile(jar)) {
            assertTrue(new String(jf.getInputStream(jf.getEntry("users.xml")).readAllBytes(), "UTF-8")
                    .contains("<row><login_nm>admin</login_nm><password>secret</password></row>"));
        }

        Path other = Files.createTempDirectory("pos-restore");
        String db = "jdbc:derby:" + other.resolve("posdb");
        // Builds an empty database from the pos.xml structure before the backup is loaded into it.
        DbTool.restore(db, null, new File("src/main/resources/de/mibetix/pos/cache/pos.xml"), true);
        try (Connection c = DriverManager.getConnection(db)) {
            // Auto-commit is off while restoring and switched back on before the query.
            c.setAutoCommit(false);
            RestoreByXMLStructure restore = new RestoreByXMLStructure();
            // Every pos_cd key in the backup becomes P9, so the session row reads P9 with drawer 2
            // and id 40.
            restore.addKeyReplacement("pos_cd", "P9");
            restore.restore(c, jar, null);
            c.setAutoCommit(true);
            try (Statement st = c.createStatement(); ResultSet r = st.executeQuery("SELECT pos_cd, drawer_no, pos_session_id FROM pos_sessions")) {
                assertTrue(r.next());
                assertEquals("P9", r.getString(1));
                assertEquals(2, r.getInt(2));
                assertEquals(40, r.getInt(3));
            }
        }
    }

    @Test
    void aTableThatFailsEndsTheBackup() throws Exception {
        // the answer breaks off after "Backup to …", without "Backup created."
        whileLocked("pos_sessions", () -> assertThrows(IOException.class, () -> get("reset=backup&name=b2")));
    }

    @Test
    void onlineRestoreIsRefused() throws Exception {
        assertEquals("Online restore not possible anymore. Please use db-tool without active Tomcat Server.", get("reset=restore").trim());
    }
}
