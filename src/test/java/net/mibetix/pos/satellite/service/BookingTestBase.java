package net.mibetix.pos.satellite.service;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.StringJoiner;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.function.ThrowingConsumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.rl.obj.json.transaction.IResponder;
import stubs.booking.BookingStub;

/**
 * The service with the booking server stand-in (its data file), the business unit set up as
 * booking client 1, saloon 1, and a session of employee 7 (Anna Berg).
 */
abstract class BookingTestBase extends ServiceTestBase {

    static final String DATA = "stubs/src/main/java/stubs/booking/booking.json";
    static BookingStub book;
    static int bookPort;
    static String hash;

    static void startBooking() throws Exception {
        bookPort = freePort();
        book = new BookingStub(bookPort, Paths.get(DATA), 480);
        System.setProperty("pos.book.port", String.valueOf(bookPort));
        startService(365, "INSERT INTO businessunit_properties VALUES (1, 1, 1, 1, 'CRS_Client_Id', '1')",
                "INSERT INTO businessunit_properties VALUES (1, 1, 1, 1, 'CRS_Saloon_No', '1')");
        hash = login("id=7&pin=1234&terminalCd=T1&drawerNo=2");
    }

    @AfterAll
    static void stopBooking() {
        book.stop();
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

    /** Runs the JSON transaction of the class (net.ixvavel.pos.transactions.*) with the session and the fields. */
    static String tx(String name, String fields) throws Exception {
        return post("transaction=net.ixvavel.pos.transactions." + name, "{\"sessionHash\":\"" + hash + "\"," + fields + "}");
    }

    static JsonElement json(String s) {
        return JsonParser.parseString(s);
    }

    /**
     * Runs the call with the started service's own responder on this thread, bound to the
     * service's naming context like its request threads: for the calls it has no JSON transaction for.
     */
    static void withResponder(ThrowingConsumer<IResponder> call) throws Throwable {
        Context ctx = (Context) tomcat.getHost().findChild("");
        ClassLoader old = ctx.bind(false, null);
        try {
            call.accept(((Servlet) ((Wrapper) ctx.findChild("pos")).getServlet()).getServletResponder(null));
        }
        finally {
            ctx.unbind(false, old);
        }
    }
}
