package net.mibetix.pos.satellite.service;

import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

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

    /** Runs the JSON transaction of the class (net.ixvavel.pos.transactions.*) with the session and the fields. */
    static String tx(String name, String fields) throws Exception {
        return post("transaction=net.ixvavel.pos.transactions." + name, "{\"sessionHash\":\"" + hash + "\"," + fields + "}");
    }

    static JsonElement json(String s) {
        return JsonParser.parseString(s);
    }
}
