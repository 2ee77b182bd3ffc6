/*
 * Runs the customer transactions and exports through the service, with a PlanetStub on a free port
 * whose number is published as a system property before the service starts. start seeds contacts,
 * customer roles, master codes, sales invoices with positions and treatment data in one batch,
 * then logs in as admin. call adds the session hash to a job's fields, and export checks the
 * session rule and the file name of a download. All tests share one database, so contacts that
 * StoreContact creates or changes remain for the tests that run after it.
 */
package net.mibetix.pos.satellite.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.planet.PlanetStub;

/**
 * The customer jobs through the service: customers 1 (Berg, master code M-1, invoices 1-3),
 * 2 (Klein, archived, invoice 4), 3 (no last name, master code M-3) and 4 (Sommer); contact 9 has no customer role.
 */
class CustomerJobsTest extends ServiceTestBase {

    /**
     * Query prefix to which a transaction's class name is appended.
     */
    static final String TX = "transaction=net.ixvavel.pos.transactions.";
    static PlanetStub planet;
    static String hash;

    @BeforeAll
    static void start() throws Exception {
        int planetPort = freePort();
        planet = new PlanetStub(planetPort);
        // Set before startService so the service reads the stub's port when it starts.
        System.setProperty("pos.planet.port", String.valueOf(planetPort));
        startService(365);
        // Contact 9 gets no customer_roles row. Invoice 2 is canceled and invoice 3 is its credit
        // note with -30. Only customers 1 and 3 get master codes, and customer 1's comment
        // contains quotes for the CSV test.
        sql("INSERT INTO contacts (tenant_no, contact_no, update_cnt, contact_nm, first_nm, city, email) VALUES (1, 1, 1, 'Berg', 'Anna', 'Köln', 'anna@old.example'),"
                + " (1, 2, 2, 'Klein', 'Max', 'Bonn', 'max@example'), (1, 3, 3, NULL, 'Eva', NULL, 'eva@old.example'),"
                + " (1, 4, 4, 'Sommer', 'Ida', 'Köln', NULL), (1, 9, 9, 'Lieferant', NULL, NULL, NULL)",
            "INSERT INTO customer_roles (tenant_no, company_no, contact_no, customer_no, update_cnt, customer_group_no, comment, unselectable, group_role, birthday)"
                + " VALUES (1, 1, 1, 1, 1, 10, 'sagt \"Hallo\"', 0, 0, '1990-05-17 00:00:00'), (1, 1, 2, 2, 2, 20, NULL, 1, 0, NULL), (1, 1, 3, 3, 3, 10, NULL, 0, 0, NULL), (1, 1, 4, 4, 4, 10, NULL, 0, 0, NULL)",
            "INSERT INTO contact_master (tenant_no, contact_no, master_cd) VALUES (1, 1, 'M-1'), (1, 3, 'M-3')",
            "INSERT INTO sales_invs (tenant_no, pos_cd, sales_inv_id, company_no, sales_inv_ts, sales_inv_type, canceled, total_gross_price, customer_no, cancel_for_sales_inv_id)"
                + " VALUES (1, 'P1', 1, 1, '2024-03-01 10:00:00', 1, 0, 80, 1, NULL), (1, 'P1', 2, 1, '2024-04-01 10:00:00', 1, 1, 30, 1, NULL),"
                + " (1, 'P1', 3, 1, '2024-04-02 10:00:00', 2, 0, -30, 1, 2), (1, 'P1', 4, 1, '2024-05-01 10:00:00', 1, 0, 15, 2, NULL)",
            "INSERT INTO sales_inv_positions (tenant_no, pos_cd, sales_inv_id, sales_inv_position_id, item_cd, item_nm, amount, stockable, position_gross_price)"
                + " VALUES (1, 'P1', 1, 1, 'CUT', 'Haarschnitt', 1, 0, 50), (1, 'P1', 1, 2, 'SH', 'Shampoo', 1, 1, 30), (1, 'P1', 2, 1, 'CO', 'Kur', 1, 1, 30)",
            "INSERT INTO customer_treatments (tenant_no, treatment_id, contact_no, treatment_ts) VALUES (1, 1, 1, '2024-03-01 10:00:00'), (1, 2, 2, '2024-05-01 10:00:00')",
            "INSERT INTO customer_treatment_groups_v2 (treatment_id, customer_treatment_group_id, treatment_group_id, employee_no, employee_nm, comment)"
                + " VALUES (1, 1, 5, 7, 'Anna Berg', 'gut'), (2, 1, 5, 7, 'Anna Berg', NULL)",
            "INSERT INTO treatment_groups (treatment_group_id, treatment_group_nm) VALUES (5, 'Farbe')",
            "INSERT INTO treatment_group_fields (treatment_group_id, treatment_group_field_id, treatment_group_field_nm) VALUES (5, 1, 'Ton')",
            "INSERT INTO customer_treatment_group_fields_v2 (treatment_id, customer_treatment_group_id, treatment_group_id, treatment_group_field_id, treatment_group_field_value)"
                + " VALUES (1, 1, 5, 1, '7.1'), (2, 1, 5, 1, '6.0')");
        // An admin session; its user name is the one the audit log records below.
        hash = login("userName=admin&password=secret");
    }

    @AfterAll
    static void stopPlanet() {
        planet.stop();
    }

    static JsonObject call(String job, String fields) throws Exception {
        // fields must be empty or start with a comma, because they are appended right after the
        // session hash.
        return JsonParser.parseString(post(TX + job, "{\"sessionHash\":\"" + hash + "\"" + fields + "}")).getAsJsonObject();
    }

    @Test
    void loadCustomer() throws Exception {
        // With both contact and customer number the customer is loaded and no message code is set.
        JsonObject r = call("LoadCustomer", ",\"contactNo\":1,\"customerNo\":1");
        assertEquals("Berg", r.getAsJsonObject("data").get("lastNm").getAsString());
        assertEquals(10, r.getAsJsonObject("data").get("customerGroupNo").getAsInt());
        assertNull(r.get("messageCd"));

        // Without a customer number the job answers -noCustomerNo and loads no data.
        r = call("LoadCustomer", ",\"contactNo\":1");
        assertEquals("-noCustomerNo", r.get("messageCd").getAsString());
        assertNull(r.get("data"), "no lookup without customer number");
    }

    @Test
    void storeContactNewAndUpdateMovesTheCard() throws Exception {
        // A VIP condition on card CARD-7, sent with the new contact and again with the update of
        // contact 4.
        String card = ",\"jsCustomerContactConditions\":{\"a\":{\"conditionCd\":\"VIP\",\"validFrom\":\"2024-01-01T00:00:00.000Z\",\"cardUid\":\"CARD-7\"}}";
        // Action 1 creates a contact; it gets number 10, one above the highest seeded contact 9.
        JsonObject r = call("StoreContact", ",\"action\":1,\"jsContact\":{\"lastNm\":\"Neu\",\"firstNm\":\"Nina\",\"customerGroupNo\":30}" + card);
        assertTrue(r.get("stored").getAsBoolean(), r.toString());
        int no = r.getAsJsonObject("data").get("contactNo").getAsInt();
        assertEquals(10, no);
        assertEquals("30", rows("SELECT customer_group_no FROM customer_roles WHERE tenant_no = 1 AND company_no = 1 AND customer_no = 10"));
        // The creation is audited as an add under the admin user.
        assertEquals("contact 1.10 add", rows("SELECT object_type || ' ' || object_key || ' ' || audit_action FROM audit_logs WHERE user_nm = 'admin' AND object_key = '1.10'"));
        assertEquals("10", rows("SELECT contact_no FROM customer_contract_conditions WHERE card_uid = 'CARD-7' AND deleted = 0"));

        // Action 2 updates contact 4: city and customer group change, and one update audit row is
        // written.
        r = call("StoreContact", ",\"action\":2,\"jsContact\":{\"contactNo\":4,\"lastNm\":\"Sommer\",\"city\":\"Bonn\",\"customerGroupNo\":11}" + card);
        assertTrue(r.get("stored").getAsBoolean(), r.toString());
        assertEquals("Bonn", rows("SELECT city FROM contacts WHERE contact_no = 4"));
        assertEquals("11", rows("SELECT customer_group_no FROM customer_roles WHERE contact_no = 4"));
        assertEquals("1", rows("SELECT COUNT(*) FROM audit_logs WHERE object_key = '1.4' AND audit_action = 'update'"));
        // The card now belongs to contact 4, and its condition row for contact 10 is marked
        // deleted, so a card has one live owner.
        assertEquals("4", rows("SELECT contact_no FROM customer_contract_conditions WHERE card_uid = 'CARD-7' AND deleted = 0"));
        assertEquals("1", rows("SELECT deleted FROM customer_contract_conditions WHERE card_uid = 'CARD-7' AND contact_no = 10"));

        // Two conditions on the same card in one request must not displace each other.
        r = call("StoreContact", ",\"action\":2,\"jsContact\":{\"contactNo\":4,\"lastNm\":\"Sommer\",\"city\":\"Bonn\",\"customerGroupNo\":11},\"jsCustomerContactConditions\":{"
                + "\"a\":{\"conditionCd\":\"VIP\",\"validFrom\":\"2024-01-01T00:00:00.000Z\",\"cardUid\":\"CARD-9\"},\"b\":{\"conditionCd\":\"RABATT\",\"validFrom\":\"2024-01-01T00:00:00.000Z\",\"cardUid\":\"CARD-9\"}}");
        assertTrue(r.get("stored").getAsBoolean(), r.toString());
        assertEquals("RABATT;VIP", rows("SELECT condition_cd FROM customer_contract_conditions WHERE card_uid = 'CARD-9' AND deleted = 0 ORDER BY condition_cd"), "both conditions of one card stay");

        // A last name of only a blank counts as missing.
        r = call("StoreContact", ",\"action\":1,\"jsContact\":{\"lastNm\":\" \",\"customerGroupNo\":30}");
        assertFalse(r.get("stored").getAsBoolean());
        assertEquals("noLastNm", r.get("messageCd").getAsString());
        // A contact without customer group is refused with its own message code.
        assertEquals("noCustomerGroup", call("StoreContact", ",\"action\":1,\"jsContact\":{\"lastNm\":\"Ohne\"}").get("messageCd").getAsString());
    }

    @Test
    void updateCustomerEmailLocallyAndOnThePlanet() throws Exception {
        // Without storePlanet only the local email changes.
        JsonObject r = call("UpdateCustomerEmail", ",\"customerNo\":2,\"customerEmail\":\"max@new.example\"");
        assertTrue(r.get("stored").getAsBoolean(), r.toString());
        assertEquals("max@new.example", rows("SELECT email FROM contacts WHERE contact_no = 2"));

        // Customer 2 has no master code, so with storePlanet nothing is sent and the local email
        // keeps its earlier value.
        r = call("UpdateCustomerEmail", ",\"customerNo\":2,\"customerEmail\":\"max@planet.example\",\"storePlanet\":true");
        assertFalse(r.get("stored").getAsBoolean(), "no master code, so nothing is sent or stored");
        assertEquals("max@new.example", rows("SELECT email FROM contacts WHERE contact_no = 2"));

        r = call("UpdateCustomerEmail", ",\"customerNo\":1,\"customerEmail\":\"anna@new.example\",\"storePlanet\":true");
        assertTrue(r.get("stored").getAsBoolean(), r.toString());
        assertEquals("anna@new.example", rows("SELECT email FROM contacts WHERE contact_no = 1"));
        // Asks the stub directly for contact 1 under code M-1 to prove the new email reached it.
        assertTrue(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + System.getProperty("pos.planet.port") + "/planet/contacts/1/M-1")).build(),
                HttpResponse.BodyHandlers.ofString()).body().contains("\"email\":\"anna@new.example\""));

        // Customer 3 has a master code but no last name; the stub refuses it and the job answers
        // its error text.
        r = call("UpdateCustomerEmail", ",\"customerNo\":3,\"customerEmail\":\"eva@new.example\",\"storePlanet\":true");
        assertFalse(r.get("stored").getAsBoolean(), "the planet refuses a main contact without last name");
        assertEquals("Fehler beim Speichern des Kundens", r.get("errorMessage").getAsString());
        // The local store alone refuses it too, so the seeded email stays.
        r = call("UpdateCustomerEmail", ",\"customerNo\":3,\"customerEmail\":\"eva@new.example\"");
        assertFalse(r.get("stored").getAsBoolean(), "the store refuses it too");
        assertEquals("eva@old.example", rows("SELECT email FROM contacts WHERE contact_no = 3"));
    }

    @Test
    void loadCustomerEmailBySalesInvId() throws Exception {
        // Invoice 4 belongs to customer 2, so contact 2 and its email are answered.
        JsonObject r = call("LoadCustomerEmailBySalesInvId", ",\"salesInvId\":4");
        assertEquals(2, r.get("contactNo").getAsInt());
        assertTrue(r.get("email").getAsString().startsWith("max@"));
        // Without an invoice id the job answers the raw "-err".
        assertEquals("-err", post(TX + "LoadCustomerEmailBySalesInvId", "{\"sessionHash\":\"" + hash + "\"}"), "no invoice id");
    }

    @Test
    void loadCustomerContactDetail() throws Exception {
        JsonObject r = call("LoadCustomerContactDetail", ",\"customerNo\":1");
        // Amounts come formatted with a decimal comma.
        assertEquals("80,00", r.get("totalRevenueDesc").getAsString(), "the canceled invoice 2 does not count");
        assertEquals("2024-03-01", r.get("lastVisitTs").getAsString().substring(0, 10));
        // The last invoice is the newer invoice 2 even though it is canceled, and the last credit
        // note is invoice 3.
        assertEquals(2, r.getAsJsonObject("lastNote").get("salesInvId").getAsInt());
        assertEquals(3, r.getAsJsonObject("lastCreditNote").get("salesInvId").getAsInt());
        // The last product is invoice 1, although invoice 2 also holds a stockable position.
        assertEquals(1, r.getAsJsonObject("lastProduct").get("salesInvId").getAsInt());
        JsonObject service = r.getAsJsonObject("lastService");
        // The last service's position is invoice 1's non-stockable line of 50.
        assertEquals("50,00", service.getAsJsonArray("positions").get(0).getAsJsonObject().get("positionGrossPriceDesc").getAsString());

        // Empty fields mean no customer number, so no totals or invoices are loaded.
        r = call("LoadCustomerContactDetail", "");
        assertNull(r.get("totalRevenue"), "no customer number, nothing loaded");
        assertNull(r.get("lastNote"));
    }

    /** Calls an export, which needs a login, and checks that its file is named by the time of the call, the hour 0-23. */
    static HttpResponse<byte[]> export(String job, String fileName) throws Exception {
        // Without a session hash the export answers -noSession.
        assertEquals("-noSession", post(TX + job, "{}"));
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
        // The minute is read before and after the call, and either is accepted, so a call that
        // crosses a minute boundary still passes.
        String before = minute.format(new Date());
        // Sent with its own client so that the response headers can be read.
        HttpResponse<byte[]> a = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?" + TX + job))
                .POST(HttpRequest.BodyPublishers.ofString("{\"sessionHash\":\"" + hash + "\"}")).build(), HttpResponse.BodyHandlers.ofByteArray());
        String name = a.headers().firstValue("Content-disposition").get();
        assertTrue(name.equals("attachment; filename=" + before + fileName)
                || name.equals("attachment; filename=" + minute.format(new Date()) + fileName), name);
        return a;
    }

    @Test
    void customerExport() throws Exception {
        HttpResponse<byte[]> a = export("GetCustomerExport", "_KundenExport.csv");
        // The CSV is Windows-1252 with CRLF line ends and semicolon-separated fields.
        String[] lines = new String(a.body(), Charset.forName("Windows-1252")).split("\r\n");
        assertTrue(lines[0].startsWith("MasterCd;Kunden Nr;Nachname;Vorname;Anrede;Titel;Straße;"));
        String all = String.join("\n", lines);
        assertTrue(all.contains("\n\"M-1\";1;\"Berg\";\"Anna\";"), all);
        // The birthday is written day.month.year, text fields are quoted, and quotes inside the
        // comment are doubled.
        assertTrue(all.contains(".example\";\"17.05.1990\";10;\"\";\"sagt \"\"Hallo\"\"\";0;"), all);
        // Contact 9 has no customer role, so it is not exported.
        assertFalse(all.contains("Lieferant"), "a contact without customer role is no customer");
    }

    @Test
    void customerTreatmentExport() throws Exception {
        HttpResponse<byte[]> a = export("GetCustomerTreatmentExport", "_KundenBehandlungen.csv");
        String[] lines = new String(a.body(), Charset.forName("Windows-1252")).split("\r\n");
        // A header and one treatment line; the treatment of customer 2, the unselectable one, is
        // missing.
        assertEquals(2, lines.length, "the archived customer 2 is left out");
        assertEquals("\"M-1\";1;1;\"01.03.2024\";7;\"Anna Berg\";;\"\";\"gut\";\"Farbe-Ton\";\"7.1\";", lines[1]);
    }

    @Test
    void aFailingDatabaseReadIsAnError() throws Exception {
        // With customer_roles renamed, every read that needs it fails.
        sql("RENAME TABLE customer_roles TO customer_roles_gone");
        try {
            assertEquals("-err", post(TX + "LoadCustomer", "{\"sessionHash\":\"" + hash + "\",\"contactNo\":1,\"customerNo\":1}"));
            for (String job : new String[] {"GetCustomerExport", "GetCustomerTreatmentExport"}) {
                // The exports must answer an error instead of a CSV that starts with the header.
                assertFalse(post(TX + job, "{\"sessionHash\":\"" + hash + "\"}").startsWith("MasterCd"), job + " answers an error, no CSV");
            }
        } finally {
            // The table gets its name back even when an assertion fails, so later tests still find
            // it.
            sql("RENAME TABLE customer_roles_gone TO customer_roles");
        }
    }
}
