package net.mibetix.pos.satellite.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.booking.BookingStub;

/** The service's booking login: once, the token re-checked on later use, a new login when it is refused. */
class BookingLoginTest extends BookingTestBase {

    static final String CUSTOMER = "\"crsCustomerId\":501";

    @BeforeAll
    static void start() throws Exception {
        startBooking();
    }

    @Test
    void logsInOnceAndAgainWhenTheTokenIsRefused() throws Exception {
        // a business unit set up with a client the booking server does not know gets no session
        sql("UPDATE businessunit_properties SET property_value = '9' WHERE property_cd = 'CRS_Client_Id'");
        assertEquals("{\"message\":\"Keine CRS Session\"}", tx("GetCRSReservations", "\"date\":\"2024-05-17T10:00:00.000Z\""));
        assertEquals(List.of("/api/posauth/login 401"), book.calls);

        sql("UPDATE businessunit_properties SET property_value = '1' WHERE property_cd = 'CRS_Client_Id'");
        assertTrue(tx("GetCRSCustomer", CUSTOMER).contains("\"customerLastNm\":\"Vogt\""));
        assertTrue(tx("GetCRSCustomer", CUSTOMER).contains("\"customerLastNm\":\"Vogt\""));
        assertEquals(List.of("/api/posauth/login 401", "/api/posauth/login 200", "/api/pos/posGetCustomer 200",
                "/api/pos/checkJWT 200", "/api/pos/posGetCustomer 200"), book.calls);

        // a restarted booking server knows no token of before
        book.stop();
        book = new BookingStub(bookPort, Paths.get(DATA), 480);
        assertTrue(tx("GetCRSCustomer", CUSTOMER).contains("\"customerLastNm\":\"Vogt\""));
        assertEquals(List.of("/api/pos/checkJWT 401", "/api/posauth/login 200", "/api/pos/posGetCustomer 200"), book.calls);
    }
}
