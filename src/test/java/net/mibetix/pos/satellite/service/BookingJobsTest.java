/*
 * Runs the booking transactions through the service and through a BookingStub that serves its JSON
 * data file on a free port. start seeds the local database with a master code mapped to an
 * unselectable local contact, plus one draft and one posted sales invoice for the payment test.
 * The helpers customer and order call a transaction and unwrap the inner data object. The service,
 * the database and the stub are shared by all tests, which run in no fixed order, so a test that
 * changes data or stops the stub puts it back before it ends.
 */
package net.mibetix.pos.satellite.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.mibetix.pos.crs.transactions.DeleteCRSCustomerMaster;
import de.mibetix.pos.crs.transactions.StoreCRSCustomerMaster;
import de.mibetix.pos.reporting.GetCRSWorkStatistics;
import net.mibetix.pos.beans.CreateJSCRSCustomerByOrder;
import net.mibetix.pos.beans.JSCrsCustomer;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.XMLPrintWriter;
import stubs.booking.BookingStub;

/** The booking jobs through the service and the booking server stand-in (two orders of 2024-05-17, customers 501 and 502). */
class BookingJobsTest extends BookingTestBase {

    /**
     * A JSON field fragment that tx splices after the session hash.
     */
    static final String DAY = "\"date\":\"2024-05-17T10:00:00.000Z\"";

    @BeforeAll
    static void start() throws Exception {
        // Starts the stub, the service with the booking properties and an employee session, and
        // sets hash for tx.
        startBooking();
        // customer 501's master code belongs to the local contact 11, who may not be selected
        sql("INSERT INTO contact_master VALUES (1, 11, 'M-501', 1)",
                "INSERT INTO customer_roles (tenant_no, company_no, contact_no, customer_no, unselectable) VALUES (1, 1, 11, 11, 1)",
                "INSERT INTO d_sales_invs VALUES (1, 'P1', 5)", "INSERT INTO sales_invs (tenant_no, pos_cd, sales_inv_id) VALUES (1, 'P1', 6)");
    }

    static JsonObject customer(int id) throws Exception {
        // An unknown customer answers an empty data array and so null, as customer(999) shows.
        JsonArray found = json(tx("GetCRSCustomer", "\"crsCustomerId\":" + id)).getAsJsonObject().getAsJsonArray("data");
        return found.isEmpty() ? null : found.get(0).getAsJsonObject().getAsJsonObject("data");
    }

    static JsonObject order(int i) throws Exception {
        // Index 0 is order 9001 and index 1 is order 9002, in the order GetCRSReservations answers
        // them.
        return json(tx("GetCRSReservations", DAY)).getAsJsonObject().getAsJsonArray("data").get(i).getAsJsonObject().getAsJsonObject("data");
    }

    @Test
    void crsCustomer() throws Exception {
        JsonObject c = customer(501);
        assertEquals("Vogt", c.get("customerLastNm").getAsString());
        assertEquals("M-501", c.get("customerMasterCode").getAsString());
        assertEquals(1001, c.get("customerNo").getAsInt());
        assertEquals(null, customer(999));
    }

    @Test
    void reservationsOfADay() throws Exception {
        JsonArray orders = json(tx("GetCRSReservations", DAY)).getAsJsonObject().getAsJsonArray("data");
        assertEquals(2, orders.size());
        JsonObject first = orders.get(0).getAsJsonObject().getAsJsonObject("data"), second = orders.get(1).getAsJsonObject().getAsJsonObject("data");
        assertEquals(9001, first.get("crsOrderId").getAsInt());
        assertEquals("Lena", first.getAsJsonObject("crsCustomer").get("customerFirstNm").getAsString());
        // The first order's customer carries master code M-501, which start maps to local contact
        // 11; that contact is flagged unselectable, which gives the true below.
        assertEquals(11, first.getAsJsonObject("contactMaster").get("contactNo").getAsInt());
        assertTrue(first.get("isCustomerUnselectable").getAsBoolean());
        assertEquals("[1, 2]", first.getAsJsonObject("crsOrderPositions").keySet().toString());
        assertEquals("PA-1", first.get("preauthId").getAsString());
        assertEquals(9002, second.get("crsOrderId").getAsInt());
        // The second order's customer has no local master code, so no contactMaster is sent and
        // the flag is false.
        assertFalse(second.has("contactMaster"));
        assertFalse(second.get("isCustomerUnselectable").getAsBoolean());
        // A day without orders answers a message object, not an empty data list.
        assertEquals("{\"message\":\"Keine Termine erhalten\"}", tx("GetCRSReservations", "\"date\":\"2024-05-18T10:00:00.000Z\""));
    }

    @Test
    void orderDoneAndNotDone() throws Exception {
        assertEquals("okay", tx("SetCRSOrderState", "\"crsOrderId\":9002,\"setDone\":true"));
        assertTrue(order(1).get("orderDone").getAsBoolean());
        // The order is set back to not done so other tests see the stub's starting state.
        assertEquals("okay", tx("SetCRSOrderState", "\"crsOrderId\":9002,\"setDone\":false"));
        assertFalse(order(1).get("orderDone").getAsBoolean());
        // An order id the stub does not know answers "error" instead of "okay".
        assertEquals("error", tx("SetCRSOrderState", "\"crsOrderId\":9999,\"setDone\":true"));
    }

    @Test
    void storeCustomerMaster() throws Exception {
        inService(r -> { new StoreCRSCustomerMaster(r, "M-502", 502).store(); return null; });
        assertEquals("M-502", customer(502).get("customerMasterCode").getAsString());
        // Storing for a customer the stub does not know throws a TransactException with the
        // message "Fehler".
        assertEquals("Fehler", assertThrows(TransactException.class, () -> inService(r -> { new StoreCRSCustomerMaster(r, "M-999", 999).store(); return null; })).getMessage());
    }

    @Test
    void deleteCustomerMaster() throws Exception {
        // only the master code the customer has is deleted
        assertEquals("Fehler", assertThrows(TransactException.class, () -> inService(r -> { new DeleteCRSCustomerMaster(r, "M-999", 501).store(); return null; })).getMessage());
        // The customer's real code is deleted and then stored again at once, so crsCustomer still
        // finds M-501 whichever test runs first.
        inService(r -> { new DeleteCRSCustomerMaster(r, "M-501", 501).store(); return null; });
        assertFalse(customer(501).has("customerMasterCode"));
        inService(r -> { new StoreCRSCustomerMaster(r, "M-501", 501).store(); return null; });
    }

    @Test
    void bookingServerDown() throws Exception {
        // With the stub stopped every booking call fails at the connection.
        book.stop();
        try {
            // the failed call reaches the caller instead of passing for a stored or deleted master code or a day without orders
            assertTrue(assertThrows(TransactException.class, () -> inService(r -> { new StoreCRSCustomerMaster(r, "M-502", 502).store(); return null; })).getCause() instanceof IOException);
            assertTrue(assertThrows(TransactException.class, () -> inService(r -> { new DeleteCRSCustomerMaster(r, "M-501", 501).store(); return null; })).getCause() instanceof IOException);
            // The reservation query reports the failure as "-err" instead of the no-orders
            // message.
            assertEquals("-err", tx("GetCRSReservations", DAY));
        } finally {
            // The stub is rebuilt on the same port with the same data file, so later tests and
            // stopBooking find a running one.
            book = new BookingStub(bookPort, Paths.get(DATA), 480);
        }
    }

    @Test
    void customerOfOrderAttributes() {
        LinkedHashMap<String, String> a = new LinkedHashMap<String, String>();
        a.put("customer-last-nm", "Vogt");
        a.put("customer-id", "");
        a.put("customer-no", "");
        // Empty attribute values for id and number come out as null getters, and a filled last
        // name passes through unchanged.
        JSCrsCustomer c = new JSCrsCustomer(new CreateJSCRSCustomerByOrder(a));
        assertEquals("Vogt", c.getCustomerLastNm());
        assertEquals(null, c.getCustomerId());
        assertEquals(null, c.getCustomerNo());
    }

    @Test
    void workStatistics() throws Exception {
        LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("@DATE", day("2024-05-13"));
        StringWriter xml = new StringWriter();
        // Without @TODATE the report throws before writing anything; the exact check of xml below
        // proves that the failed call left the writer empty.
        assertEquals("no TODATE", assertThrows(TransactException.class, () -> inService(r -> { new GetCRSWorkStatistics().printXml(r, new XMLPrintWriter(xml), p); return null; })).getMessage());
        p.put("@TODATE", day("2024-05-14"));
        // The same writer is reused, so it ends up holding only this run's output.
        inService(r -> { new GetCRSWorkStatistics().printXml(r, new XMLPrintWriter(xml), p); return null; });
        assertEquals("<crs-work-statistics> "
                + "<employee-statistic  employee-id=\"7\" employee-no=\"7\" employee-nm=\"Anna Berg\" worktime-in-hour=\"14.0\" holidaytime-in-hour=\"0.0\" othertime-in-hour=\"0.5\" illtime-in-hour=\"0.0\" />"
                + "<employee-statistic  employee-id=\"8\" employee-no=\"8\" employee-nm=\"Tom Kraus\" worktime-in-hour=\"0.0\" holidaytime-in-hour=\"8.0\" othertime-in-hour=\"0.0\" illtime-in-hour=\"0.0\" />"
                + "</crs-work-statistics> ", xml.toString());
    }

    /**
     * Midnight of the day in the JVM's default zone, turned into a Date for the report parameters.
     */
    static Date day(String day) {
        return Date.from(LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void onlinePayment() throws Exception {
        // Paying with reference PA-1 against draft invoice 5 answers a valid result without an
        // error flag.
        JsonObject paid = json(tx("AddOnlinePayment", "\"paymentInfo\":\"PA-1\",\"dSalesInvId\":5")).getAsJsonObject();
        assertTrue(paid.get("isValid").getAsBoolean());
        assertFalse(paid.get("error").getAsBoolean());
        // The payment row gets id 1, type 14, direction 1, the reference and the amount 30.0.
        assertEquals("1|14|1|PA-1|30.0", rows("SELECT sales_inv_payment_id, payment_type, payment_direction, payment_ref, payment FROM d_sales_inv_payments WHERE sales_inv_id = 5"));
        // With salesInvId instead of dSalesInvId the same payment goes to the posted invoice 6 and
        // its own payment table.
        tx("AddOnlinePayment", "\"paymentInfo\":\"PA-1\",\"salesInvId\":6");
        assertEquals("1|14|1|PA-1|30.0", rows("SELECT sales_inv_payment_id, payment_type, payment_direction, payment_ref, payment FROM sales_inv_payments WHERE sales_inv_id = 6"));

        // Reference PA-2 answers paymentIsCanceled instead of a payment.
        assertEquals("paymentIsCanceled", json(tx("AddOnlinePayment", "\"paymentInfo\":\"PA-2\",\"dSalesInvId\":5")).getAsJsonObject().get("messageCd").getAsString());
        JsonObject noNote = json(tx("AddOnlinePayment", "\"paymentInfo\":\"PA-1\",\"dSalesInvId\":99")).getAsJsonObject();
        assertEquals("ERROR", noNote.get("messageCd").getAsString());
        assertTrue(noNote.get("error").getAsBoolean());
        // One row in the draft payment table proves that neither the canceled payment nor the
        // missing invoice 99 stored anything.
        assertEquals("1", rows("SELECT COUNT(*) FROM d_sales_inv_payments"));
    }
}
