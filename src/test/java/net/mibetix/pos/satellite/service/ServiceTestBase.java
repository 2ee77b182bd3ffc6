package net.mibetix.pos.satellite.service;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.StringJoiner;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;

import net.rl.obj.json.transaction.IResponder;
import stubs.dbtool.DbTool;
import stubs.tse.TseStub;

/**
 * Starts the service the README's way for a test class: a fresh Derby database made from pos.xml
 * by the db-tool stand-in (with user admin/secret and employee 7 with PIN 1234), the TSE stand-in
 * and the start class with the settings file, each on a free port; and calls it over HTTP.
 */
public abstract class ServiceTestBase {

    protected static Path data;
    protected static TseStub tse;
    protected static Tomcat tomcat;
    protected static int port;

    /** Starts the stand-in with a certificate valid for tseValidDays, then the service; sql runs on the new database first. */
    protected static void startService(int tseValidDays, String... sql) throws Exception {
        System.setProperty("derby.system.durability", "test");
        data = Files.createTempDirectory("pos-service");
        String db = "jdbc:derby:" + data.resolve("posdb");
        DbTool.restore(db, null, new File("src/main/resources/de/mibetix/pos/cache/pos.xml"), true);
        try (Connection c = DriverManager.getConnection(db); Statement st = c.createStatement()) {
            st.executeUpdate("INSERT INTO users (login_nm, password) VALUES ('admin', 'secret')");
            st.executeUpdate("INSERT INTO employees (employee_no, company_no, pincode, employee_nm, employee_nick_nm) VALUES (7, 1, '1234', 'Anna Berg', 'Anna')");
            for (String s : sql) {
                st.executeUpdate(s);
            }
        }
        int tsePort = freePort();
        tse = new TseStub(tsePort, tseValidDays);
        System.setProperty("pos.data", data.toString());
        System.setProperty("pos.tse.port", String.valueOf(tsePort));
        port = freePort();
        tomcat = Start.start(port, new File("conf/pos-satellite.xml"));
    }

    @AfterAll
    static void stopService() throws Exception {
        if (tomcat != null) {
            tomcat.stop();
            tomcat.destroy();
            tomcat = null;
        }
        if (tse != null) {
            tse.stop();
            tse = null;
        }
    }

    static void sql(String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + data.resolve("posdb")); Statement st = c.createStatement()) {
            for (String s : statements) {
                st.executeUpdate(s);
            }
        }
    }

    /** The rows of the query, columns joined by |, rows by ; */
    static String rows(String query) throws Exception {
        StringJoiner rows = new StringJoiner(";");
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + data.resolve("posdb")); ResultSet r = c.createStatement().executeQuery(query)) {
            while (r.next()) {
                StringJoiner row = new StringJoiner("|");
                for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
                    row.add(r.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows.toString();
    }

    protected interface Locked {
        void run() throws Exception;
    }

    /** Runs locked while another connection (a till's open write) holds the table, with Derby's lock timeout at 1 s, so that the service's reads of it fail. */
    static void whileLocked(String table, Locked locked) throws Exception {
        sql("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.locks.waitTimeout', '1')");
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + data.resolve("posdb"))) {
            c.setAutoCommit(false);
            c.createStatement().execute("LOCK TABLE " + table + " IN EXCLUSIVE MODE");
            try {
                locked.run();
            } finally {
                c.rollback();
            }
        } finally {
            sql("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.locks.waitTimeout', NULL)");
        }
    }

    protected interface ServiceCall<T> {
        T call(IResponder responder) throws Exception;
    }

    /** Runs call with the running service's responder (no HTTP answer) on this thread bound to the service's context, for calls without a URL (reports). */
    protected static <T> T inService(ServiceCall<T> call) throws Exception {
        Context ctx = (Context) tomcat.getHost().findChild("");
        ClassLoader old = ctx.bind(false, null);
        try {
            return call.call(((Servlet) ((Wrapper) ctx.findChild("pos")).getServlet()).getServletResponder(null));
        } finally {
            ctx.unbind(false, old);
        }
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** POSTs body (a form or JSON) to the service with the query and answers the body of the answer. */
    protected static String post(String query, String body) throws Exception {
        HttpRequest.Builder r = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?" + query)).POST(HttpRequest.BodyPublishers.ofString(body));
        r.header("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        return HttpClient.newHttpClient().send(r.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    protected static String get(String query) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?" + query)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Logs in with the form fields and answers the session hash, or the answer when it is none. */
    protected static String login(String form) throws Exception {
        String answer = post("cmd=login", form);
        return answer.startsWith("{\"sessionHash\":\"") ? answer.substring(16, answer.length() - 2) : answer;
    }
}
