package net.mibetix.pos.satellite.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.BindException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpoint;
import javax.websocket.ContainerProvider;
import javax.websocket.OnMessage;

import org.apache.catalina.Wrapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.rl.obj.json.transaction.IBackupScheduler;
import net.rl.obj.json.transaction.IJsonTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import stubs.esafe.EsafeStub;
import stubs.launcher.LauncherStub;
import stubs.tse.TseStub;

/**
 * The service's own backup jobs against the eSafe, TSE and launcher stand-ins: the XML backup to
 * eSafe, eSafe lists and downloads, TSE archives, the station in pos_esafes and the update check.
 */
class ServiceEsafeTest extends ServiceTestBase {

    static final String UNIQUE_ID = "6f1d2c3b-4a59-4e68-9d7c-0b1a2f3e4d5c";
    /**
     * Shared by all tests; messages that no test waits for stay queued until awaitTask skips them.
     */
    static final BlockingQueue<String> ws = new LinkedBlockingQueue<String>();
    static EsafeStub esafe;
    static javax.websocket.Session wsSession;
    static String hash;
    /**
     * Date of the run; today is the day passed to the list calls, and local paths are built from
     * now.
     */
    static Date now = new Date();
    static String today = new SimpleDateFormat("yyyy-MM-dd").format(now);

    @ClientEndpoint
    public static class Client {
        @OnMessage
        public void onMessage(String message) {
            // Spaces are removed, so expected texts in the tests are written without them, as in
            // Backupübermittelt.
            ws.add(message.replace(" ", ""));
        }
    }

    /** The JSON transaction of a client: calls one IBackupScheduler method of the responder. */
    public static class Call implements IJsonTransaction {
        /**
         * Filled from the posted JSON; fields a call does not use stay null.
         */
        String sessionHash, call, day, id, name, pathPart;

        @Override
        public void execute(Session session, IResponder r) throws Exception {
            IBackupScheduler b = (IBackupScheduler) r;
            // Without a day, null is passed to the list methods; otherwise day must be yyyy-MM-dd.
            Date d = this.day == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(this.day);
            switch (this.call) {
            case "scheduleXMLBackup": b.scheduleXMLBackup(); break;
            // List and download calls answer through the responder themselves and return before
            // the +ok below; downloads get the responder to write into.
            case "loadBackupList": r.respond(b.loadBackupList(d)); return;
            case "loadBackupFile": b.loadBackupFile(r, this.id); return;
            case "loadEsafeTseTarList": r.respond(b.loadEsafeTseTarList(d)); return;
            case "loadEsafeTseTarFile": b.loadEsafeTseTarFile(r, this.id); return;
            case "loadTseTarFile": b.loadTseTarFile(); break;
            case "loadLocalTseTarList": r.respond(b.loadLocalTseTarList(d)); return;
            case "loadLocalTseTarFile": b.loadLocalTseTarFile(r, this.name, this.pathPart); return;
            case "scheduleTseTarBackup": b.scheduleTseTarBackup(this.pathPart); break;
            // An unknown call name is answered with -err.
            default: r.respond("-err"); return;
            }
            r.respond("+ok");
        }

        @Override
        public boolean requiresSession() {
            // Every post must carry a session hash, which call() takes from the admin login.
            return true;
        }

        @Override
        public String getSessionHash() {
            return this.sessionHash;
        }

        @Override
        public void setSessionHash(String sessionHash) {
            this.sessionHash = sessionHash;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        int esafePort = freePort();
        esafe = new EsafeStub(esafePort, Map.of("owner1/site1/station1", UNIQUE_ID));
        System.setProperty("pos.esafe.port", String.valueOf(esafePort));
        startService(365);
        hash = login("userName=admin&password=secret");
        // Opened once for all tests and closed in stopEsafe.
        wsSession = ContainerProvider.getWebSocketContainer().connectToServer(new Client(), URI.create("ws://127.0.0.1:" + port + "/satellitews"));
    }

    @AfterAll
    static void stopEsafe() throws Exception {
        wsSession.close();
        esafe.stop();
        System.clearProperty("pos.esafe.port");
    }

    /** Sends a Call with the fields given as name, value pairs. */
    static HttpResponse<byte[]> call(String... fields) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("sessionHash", hash);
        // Fields are read in pairs; an odd count throws on fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            o.addProperty(fields[i], fields[i + 1]);
        }
        // Posts to the root and names this class as the transaction; the body carries the fields
        // as JSON strings.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?transaction=" + Call.class.getName()))
                .POST(HttpRequest.BodyPublishers.ofString(o.toString())).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    static String text(HttpResponse<byte[]> r) {
        return new String(r.body(), StandardCharsets.UTF_8);
    }

    static JsonArray list(String call) throws Exception {
        // Asks for today's list and returns its backups array.
        return JsonParser.parseString(text(call("call", call, "day", today))).getAsJsonObject().getAsJsonArray("backups");
    }

    /** Waits for the start of the task named name and answers its messages up to its finish. */
    static List<String> awaitTask(String name) throws Exception {
        List<String> seen = new ArrayList<String>();
        String m;
        // Each wait allows 60 s. Messages before the named task starts are dropped, and after it
        // every message is kept until any finish notice.
        while ((m = ws.poll(60, TimeUnit.SECONDS)) != null) {
            if (m.contains("\"start_task_status\",\"task\":{\"name\":\"" + name + "\"")) {
                seen.add(m);
            }
            else if (!seen.isEmpty()) {
                seen.add(m);
                if (m.equals("{\"notify\":\"finish_task_status\"}")) {
                    return seen;
                }
            }
        }
        // Reached when 60 s pass without any message, whether or not the task had started.
        throw new AssertionError("task " + name + " did not run: " + seen);
    }

    static Servlet servlet() {
        // Reaches the servlet of the pos child of the root context in the embedded Tomcat, so
        // tests can call its methods directly.
        return (Servlet) ((Wrapper) tomcat.getHost().findChild("").findChild("pos")).getServlet();
    }

    @Test
    void xmlBackupsGoToEsafeAndComeBack() throws Exception {
        assertEquals("+ok", text(call("call", "scheduleXMLBackup")));
        List<String> messages = awaitTask("XMLBackup");
        // Progress messages carry counts in the form n/m.
        assertTrue(messages.stream().anyMatch(m -> m.matches(".*\"name\":\"XMLBackup\",\"active\":true,\"type\":\"info\",\"msg\":\"\\d+/\\d+\".*")), messages.toString());
        assertTrue(messages.stream().anyMatch(m -> m.contains("\"msg\":\"Backupübermittelt\"")), messages.toString());

        JsonArray backups = list("loadBackupList");
        // Polls up to 600 times at 100 ms, about a minute, until the upload shows up in the list.
        for (int i = 0; i < 600 && backups.size() < 2; i++) {
            Thread.sleep(100);
            backups = list("loadBackupList");
        }
        assertEquals(2, backups.size(), "the backup of the start and the scheduled one");
        for (JsonElement e : backups) {
            String name = e.getAsJsonObject().get("name").getAsString();
            assertTrue(name.matches("1_P1.*\\.jar"), name);
            HttpResponse<byte[]> file = call("call", "loadBackupFile", "id", e.getAsJsonObject().get("id").getAsString());
            assertEquals("application/java-archive", file.headers().firstValue("Content-Type").orElse(null));
            // The local copy lies under backup/<yyyy-MM> with the same name as in eSafe.
            assertArrayEquals(Files.readAllBytes(data.resolve("backup").resolve(new SimpleDateFormat("yyyy-MM").format(now)).resolve(name)), file.body());
        }
        assertEquals("-err", text(call("call", "loadBackupFile", "id", "no-such-id")));
    }

    @Test
    void tseArchivesAreDownloadedListedAndUploadedOnce() throws Exception {
        assertEquals("+ok", text(call("call", "loadTseTarFile")));
        // Keeps the two downloads apart in time; two local files are expected.
        Thread.sleep(5);
        assertEquals("+ok", text(call("call", "loadTseTarFile")));
        JsonArray local = list("loadLocalTseTarList");
        assertEquals(2, local.size());
        Map<String, byte[]> tars = new HashMap<String, byte[]>();
        for (JsonElement e : local) {
            String name = e.getAsJsonObject().get("name").getAsString();
            String pathPart = e.getAsJsonObject().get("localPathPart").getAsString();
            // Local archives are kept under tse-backup/<yyyy-MM/dd>.
            assertEquals(new SimpleDateFormat("yyyy-MM/dd").format(now), pathPart);
            tars.put(name, Files.readAllBytes(data.resolve("tse-backup").resolve(pathPart).resolve(name)));
            assertArrayEquals(tars.get(name), call("call", "loadLocalTseTarFile", "name", name, "pathPart", pathPart).body());
        }
        // A missing local archive gives an empty body, not an error text.
        assertEquals(0, call("call", "loadLocalTseTarFile", "name", "tse_nothing.tar", "pathPart", "2000-01/01").body().length);

        Path copies = Files.createDirectories(data.resolve("tse-copies"));
        // Here pathPart names a directory for copies; every uploaded archive must also appear
        // there.
        assertEquals("+ok", text(call("call", "scheduleTseTarBackup", "pathPart", copies.toString())));
        awaitTask("PosBackupTseTarTask");
        JsonArray uploaded = list("loadEsafeTseTarList");
        assertEquals(2, uploaded.size());
        for (JsonElement e : uploaded) {
            String name = e.getAsJsonObject().get("name").getAsString();
            assertArrayEquals(tars.get(name), call("call", "loadEsafeTseTarFile", "id", e.getAsJsonObject().get("id").getAsString()).body());
            assertTrue(Files.exists(copies.resolve(name)));
        }
        assertEquals("-err", text(call("call", "loadEsafeTseTarFile", "id", "no-such-id")));

        // a second run uploads only the archive newer than eSafe's last one
        assertEquals("+ok", text(call("call", "loadTseTarFile")));
        // No copy directory this time.
        assertEquals("+ok", text(call("call", "scheduleTseTarBackup")));
        awaitTask("PosBackupTseTarTask");
        assertEquals(3, list("loadEsafeTseTarList").size());
    }

    @Test
    void createTseTarAsksTheDeviceAndReportsAFailure() throws Exception {
        Path dir = data.resolve("tse-export");
        // Exports into tse-export; exactly one file is expected, and its name must yield a file
        // id.
        servlet().scheduleCreateTseTarTask("pos", dir.toString());
        awaitTask("PosCreateTseTarTask");
        String[] names = dir.toFile().list();
        assertEquals(1, names.length);
        assertNotNull(servlet().parseFileIdFromFilename(names[0]));

        tse.stop();
        try {
            servlet().scheduleCreateTseTarTask("pos", dir.toString());
            List<String> messages = awaitTask("PosCreateTseTarTask");
            assertTrue(messages.stream().anyMatch(m -> m.contains("\"type\":\"error\",\"msg\":\"-TseTarGenerierungfehlgeschlagen!\"")), messages.toString());
        }
        finally {
            // Restarted on the same port in finally, so later tests have a TSE even when the
            // assert fails.
            tse = new TseStub(Integer.parseInt(System.getProperty("pos.tse.port")), 365);
        }
    }

    @Test
    void esafeStationIsStoredInPosEsafes() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + data.resolve("posdb")); Statement st = c.createStatement()) {
            // Polls up to 600 times at 100 ms for the row to be written.
            for (int i = 0; i < 600; i++) {
                try (ResultSet r = st.executeQuery("SELECT tenant_no, pos_cd, esafe_owner_cd, esafe_site_cd, esafe_station_cd FROM pos_esafes")) {
                    if (r.next()) {
                        assertEquals("1 P1 owner1 site1 station1", r.getInt(1) + " " + r.getString(2) + " " + r.getString(3) + " " + r.getString(4) + " " + r.getString(5));
                        return;
                    }
                }
                Thread.sleep(100);
            }
        }
        throw new AssertionError("no pos_esafes row");
    }

    @Test
    void updateStatusPassesTheLauncherAnswerThrough() throws Exception {
        LauncherStub launcher = null;
        // Port 9980 is fixed; a BindException while it is still taken is retried once a second and
        // rethrown after the 61st failed attempt.
        for (int i = 0; launcher == null; i++) {
            try {
                launcher = new LauncherStub(9980);
            }
            catch (BindException ex) {
                if (i == 60) {
                    throw ex;
                }
                Thread.sleep(1000);
            }
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?cmd=updateStatus")).build();
        try {
            HttpResponse<String> r = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            assertEquals(200, r.statusCode());
            // The service passes the launcher's check text through unchanged.
            assertEquals(LauncherStub.CHECK, r.body().trim());
        }
        finally {
            launcher.stop();
        }
        // With the launcher stopped, the same request gets status 500.
        assertEquals(500, HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).statusCode());
    }
}
