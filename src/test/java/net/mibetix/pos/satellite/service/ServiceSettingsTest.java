/*
 * Seeds one business unit's settings, items, price lists, stock notes and signed invoices through
 * startService, then runs the JSON transactions, the XML builders and the export downloads over
 * that data. JSON calls go through call, which adds the session hash from the single login in
 * start. XML is built through inService from an ordered parameter map. Downloads keep the whole
 * HTTP response so its headers, status and body can be checked. Depending on the path, errors show
 * as an -err answer, a TransactException code or an HTTP status.
 */
package net.mibetix.pos.satellite.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.catalina.Wrapper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.ixvavel.pos.transactions.LoadJSSalesItemPriceListIntances;
import net.ixvavel.pos.transactions.LoadJSStockNote;
import net.taldatec.transaction.TransactException;

/**
 * The settings, price list, stock note and export jobs through the started service, on data
 * written before the start (the rating engine reads items and business unit properties then).
 */
class ServiceSettingsTest extends ServiceTestBase {

    /**
     * Query-string prefix naming a transaction class; each call appends the class name.
     */
    static final String TX = "transaction=net.ixvavel.pos.transactions.";
    /**
     * Hash of the single login in start, shared by every call and download.
     */
    static String session;

    @BeforeAll
    static void start() throws Exception {
        // The padded values (' 1 ', 'strict '), the negative minutes and unit 2's flag test the
        // settings rules below. The invoices' machine_rd values and signatures feed the exports.
        startService(365,
                // settings: this business unit's flags, another unit's flag, the department's product mode
                "INSERT INTO businessunit_properties VALUES (1, 1, 1, 1, 'Scanable_FastInputs', ' 1 '), (1, 1, 1, 1, 'CRS_Client_Id', '42'),"
                        + " (1, 1, 1, 1, 'Search_Items', 'strict '), (1, 1, 1, 1, 'Enable_Online_Payment', 'yes'),"
                        + " (1, 1, 1, 1, 'LOGOUT_AFTER_MINUTES_INACTIVITY', '15'), (1, 1, 1, 1, 'COMPLETE_LOGOUT_AFTER_MINUTES_INACTIVITY', '-5'),"
                        + " (1, 1, 1, 2, 'HIDE_CASH_PAYMENT', '1')",
                "INSERT INTO department_properties VALUES (1, 1, 1, 'PRODUCT_MODE', 'BOTH')",
                // price list: business unit with market 1 and stock 5, three sellable items and one not, two instances
                "INSERT INTO businessunits VALUES (1, 1, 1, 1, 'P1', 1, 5, NULL)",
                "INSERT INTO items VALUES (1, 1, 1, 'A1', 'Haarschnitt', NULL, NULL, 'G1', 'N', 1, 0, 0, 0),"
                        + " (1, 1, 1, 'A2', 'Shampoo', '4001', NULL, 'G1', 'N', 1, 0, 0, 1), (1, 1, 1, 'A3', 'Gel', '4002', NULL, 'G2', 'N', 1, 0, 0, 1),"
                        + " (1, 1, 1, 'X9', 'Intern', NULL, NULL, 'G2', 'N', 0, 0, 0, 1)",
                "INSERT INTO purchase_item_prices VALUES (1, 9, 1, 1, 9, 5, 'A2', TIMESTAMP('2025-01-01 00:00:00'), 'EUR', 1.7, 2.0, 2.0),"
                        + " (1, 9, 1, 1, 9, 5, 'A2', TIMESTAMP('2025-02-01 00:00:00'), 'EUR', 2.1, 2.5, 2.5)",
                "INSERT INTO sales_pricelist_instances VALUES (1, 1, 1, 1, 1, 1, 'Alt', TIMESTAMP('2024-01-01 00:00:00'), NULL),"
                        + " (1, 1, 1, 1, 1, 2, 'Neu', TIMESTAMP('2025-01-01 00:00:00'), NULL)",
                "INSERT INTO sales_item_prices VALUES (1, 1, 1, 1, 1, 1, 'A1', 1, 20.0, 0, NULL, NULL), (1, 1, 1, 1, 1, 1, 'A2', 1, 5.0, 1, NULL, NULL),"
                        + " (1, 1, 1, 1, 1, 2, 'A1', 1, 22.0, 0, 10.0, 2.2), (1, 1, 1, 1, 1, 2, 'A1', 2, 30.0, 0, NULL, NULL)",
                // stock notes: draft correction 1, draft inventory 2, posted transfer 3, sales note 4, purchase note 5
                "INSERT INTO d_stock_dlns VALUES (1, 'P1', 1, 1, 1, 3, NULL, TIMESTAMP('2025-03-01 10:00:00'), 'Lager', 'Anna Berg', NULL, NULL, NULL, 2, NULL),"
                        + " (1, 'P1', 2, 1, 1, 6, 3, TIMESTAMP('2025-03-02 10:00:00'), 'Lager', 'Anna Berg', NULL, NULL, NULL, NULL, 'Inventur 2025')",
                "INSERT INTO d_stock_dln_positions VALUES (1, 'P1', 1, 1, 'A2', 'Shampoo', 3, 1, 7.5, 6.3, NULL, NULL, NULL), (1, 'P1', 1, 2, 'A3', 'Gel', 1, 2, 2.0, 1.7, NULL, NULL, NULL),"
                        + " (1, 'P1', 2, 1, 'A2', 'Shampoo', 2, 1, NULL, NULL, 1, 'Zählung', 10), (1, 'P1', 2, 2, 'A3', 'Gel', 0, 1, NULL, NULL, NULL, NULL, 4)",
                "INSERT INTO inventory_positions VALUES (1, 'P1', 2, 'A2', 1, 1, 8, NULL, 'Stk'), (1, 'P1', 2, 'A3', 1, 1, 5, NULL, 'Stk')",
                "INSERT INTO stock_dlns VALUES (1, 'P1', 3, 1, 1, 5, TIMESTAMP('2025-03-03 10:00:00'), 'Lager', 'Anna Berg', 'Filiale', 'Lager 2', 'Verkauf', NULL, NULL, NULL)",
                "INSERT INTO stock_dln_positions VALUES (1, 'P1', 3, 1, 'A2', 'Shampoo', 4, 2, 10.0, 8.4, NULL, NULL, NULL), (1, 'P1', 3, 2, 'A3', 'Gel', 2, 2, 4.0, 3.4, NULL, NULL, NULL)",
                "INSERT INTO sales_dlns VALUES (1, 'P1', 4, 1, TIMESTAMP('2025-03-04 10:00:00'), 'Eva Kunde', 'Lager')",
                "INSERT INTO sales_dln_positions VALUES (1, 'P1', 4, 1, 'A2', 'Shampoo', 1), (1, 'P1', 4, 2, 'A3', 'Gel', 2)",
                "INSERT INTO purchase_dlns VALUES (1, 'P1', 5, 1, TIMESTAMP('2025-03-05 10:00:00'), 'LS-77', 'Großhandel', 'Lager')",
                "INSERT INTO purchase_dln_positions VALUES (1, 'P1', 5, 1, 'A2', 'Shampoo', 12), (1, 'P1', 5, 2, 'A3', 'Gel', 6)",
                // exports: signed invoices of till P1 in March (the last names register KASSE7), one unsigned, one of February
                "INSERT INTO sales_invs (tenant_no, pos_cd, sales_inv_id, sales_inv_ts, jws_signature, machine_rd) VALUES"
                        + " (1, 'P1', 1, TIMESTAMP('2025-02-10 10:00:00'), 'eyJ0.feb.sig', 'AT_1_KASSE7'), (1, 'P1', 2, TIMESTAMP('2025-03-01 10:00:00'), 'eyJ0.one.sig', 'AT_1_KASSE7'),"
                        + " (1, 'P1', 3, TIMESTAMP('2025-03-02 11:00:00'), NULL, 'AT_1_KASSE7'), (1, 'P1', 4, TIMESTAMP('2025-03-02 12:00:00'), 'eyJ0.two.sig', 'AT_1_KASSE7')");
        session = login("userName=admin&password=secret");
    }

    /**
     * fields is appended after the hash inside the JSON object, so it must be empty or start with
     * a comma. The answer must parse as a JSON object.
     */
    static JsonObject call(String transaction, String fields) throws Exception {
        return JsonParser.parseString(post(TX + transaction, "{\"sessionHash\":\"" + session + "\"" + fields + "}")).getAsJsonObject();
    }

    @Test
    void applicationSettingMergesBusinessunitFlagsAndDepartmentModes() throws Exception {
        // Every value comes from the seeded business unit 1 and department 1.
        JsonObject s = call("GetApplicationSetting", "").getAsJsonObject("data");
        // The stored ' 1 ' counts as on, so surrounding spaces do not matter.
        assertTrue(s.get("scanableFastInputs").getAsBoolean());
        // A CRS client id is present, so hasCrs is true.
        assertTrue(s.get("hasCrs").getAsBoolean());
        // 'strict ' still selects strict search despite its trailing space.
        assertTrue(s.get("strictSearch").getAsBoolean());
        assertFalse(s.get("enableOnlinePayment").getAsBoolean(), "only 1 switches a flag on");
        assertFalse(s.get("hideCashPayment").getAsBoolean(), "another business unit's flag");
        assertEquals(15, s.get("logoutAfterMinutesInactivity").getAsInt());
        // The stored -5 minutes come back as 0.
        assertEquals(0, s.get("completeLogoutAfterMinutesInactivity").getAsInt());
        assertEquals("BOTH", s.get("productMode").getAsString());
        // No service mode was seeded, and NONE is the answer in that case.
        assertEquals("NONE", s.get("serviceMode").getAsString());
        // has-planet is not set in this test, so the service reports no planet.
        assertFalse(s.get("isPlanet").getAsBoolean());
    }

    @Test
    void serialCardOptionOnAPlanetWithALiveCardCondition() throws Exception {
        // The servlet named pos in the root context. Its init parameter takes effect on the next
        // request, as the answers below change without a restart.
        Wrapper servlet = (Wrapper) tomcat.getHost().findChild("").findChild("pos");
        servlet.addInitParameter("has-planet", "true");
        try {
            // Seven values in the column order the replication test names: tenant, contact,
            // condition, valid-from, card uid, usage id, deleted.
            sql("INSERT INTO customer_contract_conditions VALUES (1, 11, 'ABO', TIMESTAMP('2025-01-01 00:00:00'), '04A1B2', 1, 1)");
            JsonObject s = call("GetApplicationSetting", "").getAsJsonObject("data");
            assertTrue(s.get("isPlanet").getAsBoolean());
            assertFalse(s.get("enableSerialCardOption").getAsBoolean(), "the card's condition is deleted");
            // A card whose condition is not deleted turns the option on.
            sql("INSERT INTO customer_contract_conditions VALUES (1, 12, 'ABO', TIMESTAMP('2025-01-01 00:00:00'), '04C3D4', 1, 0)");
            assertTrue(call("GetApplicationSetting", "").getAsJsonObject("data").get("enableSerialCardOption").getAsBoolean());
        } finally {
            // Removed in finally so that other tests, which expect no planet, are unaffected even
            // when an assertion fails.
            servlet.removeInitParameter("has-planet");
        }
    }

    @Test
    void priceListPageWithCurrentAndPreviousInstance() throws Exception {
        // A page of two items from offset 0 of price list 1.
        JsonObject r = call("LoadJSSalesItemPriceListIntances", ",\"salesPricelistId\":1,\"paging\":{\"offset\":0,\"dataPerPage\":2}");
        JsonArray items = r.getAsJsonArray("items");
        // Three items qualify (X9 is left out); the page holds the first two, A1 then A2.
        assertEquals(2, items.size());
        assertEquals("A2", items.get(1).getAsJsonObject().get("itemCd").getAsString());
        assertEquals(3, r.getAsJsonObject("paging").get("numResults").getAsInt());
        // Instance 2, valid from the later date, is the current one; both instances appear in the
        // header.
        assertEquals(2, r.get("currentPricelistInstanceId").getAsInt());
        assertEquals(2, r.getAsJsonArray("header").size());
        // Instances are keyed by their id as a string.
        JsonObject current = r.getAsJsonObject("instance").getAsJsonObject("2").getAsJsonObject("columnRows");
        assertEquals(2, current.getAsJsonArray("A1").size(), "both professions of the current instance");
        assertEquals("5,00", current.getAsJsonArray("A2").get(0).getAsJsonObject().get("itemGrossPriceDesc").getAsString(), "A2 keeps its older price");
        JsonObject previous = r.getAsJsonObject("instance").getAsJsonObject("1").getAsJsonObject("columnRows");
        assertEquals(20.0, previous.getAsJsonArray("A1").get(0).getAsJsonObject().get("itemGrossPrice").getAsDouble());
        JsonArray purchase = r.getAsJsonArray("purchaseItemPrices");
        // Of A2's two purchase prices, only the later one, 2.5, is listed.
        assertEquals(1, purchase.size(), "the latest purchase price only");
        assertEquals(2.5, purchase.get(0).getAsJsonObject().get("itemGrossPrice").getAsDouble());

        // An unknown price list still lists the three items but has no instance headers.
        JsonObject unknown = call("LoadJSSalesItemPriceListIntances", ",\"salesPricelistId\":99");
        assertEquals(3, unknown.getAsJsonArray("items").size());
        assertEquals(0, unknown.getAsJsonArray("header").size());
        // Without salesPricelistId the answer is -err rather than JSON, so post is used instead of
        // call.
        assertEquals("-err", post(TX + "LoadJSSalesItemPriceListIntances", "{\"sessionHash\":\"" + session + "\"}"), "no price list id");
    }

    @Test
    void priceListAsXml() throws Exception {
        // Ordered map of the @-named parameters createXml reads.
        LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("@SALES_PRICELIST_ID", 1);
        p.put("@ITEM_FILTER_TYPE", "products");
        // createXml runs through inService, which supplies its first argument, and its XML text is
        // returned.
        String xml = inService(r -> new LoadJSSalesItemPriceListIntances().createXml(r, p));
        // Names and dates come padded with a trailing space and elements are separated by CRLF, so
        // the checks match those exactly.
        assertTrue(xml.contains("<salesPricelistInstanceNm>Neu </salesPricelistInstanceNm>\r\n<validFrom>2025.01.01 </validFrom>"), xml);
        assertTrue(xml.contains("<itemFilterType>Producte</itemFilterType>"), xml);
        // Under the products filter A1 is left out while A2 and A3 are in; their last item column
        // is 1 and A1's is 0.
        assertTrue(xml.contains("<itemCd>A2</itemCd>") && xml.contains("<itemCd>A3</itemCd>") && !xml.contains("<itemCd>A1</itemCd>"), xml);
        // A2's 5.0 from instance 1 with its special-price flag 1, written with a decimal point,
        // while the JSON Desc fields use a comma.
        assertTrue(xml.contains("<itemGrossPrice>5.0</itemGrossPrice>\r\n<itemSpecialPrice>1</itemSpecialPrice>"), xml);
    }

    @Test
    void stockNotesOfEachTypeAsJson() throws Exception {
        // Type 0 covers both the correction and the inventory draft; the note's own type, 6 here,
        // tells them apart.
        JsonObject inventory = call("LoadJSStockNote", ",\"stockNoteType\":0,\"stockNoteId\":2");
        assertEquals(6, inventory.get("stockDlnType").getAsInt());
        JsonObject a2 = inventory.getAsJsonArray("positions").get(0).getAsJsonObject();
        assertEquals(8.0, a2.get("currentCalcAmount").getAsDouble());
        assertEquals(2.0, a2.get("diffAmount").getAsDouble());
        // Counted 10 equals calculated 8 plus booked 2.
        assertEquals(0, a2.get("inventoryPositionStatus").getAsInt(), "counted = calculated + booked, with a revision type");
        assertEquals("4001", a2.get("ean").getAsString());
        assertEquals(1, inventory.getAsJsonArray("positions").get(1).getAsJsonObject().get("inventoryPositionStatus").getAsInt(), "4 counted, 5 calculated");

        JsonObject correction = call("LoadJSStockNote", ",\"stockNoteType\":0,\"stockNoteId\":1");
        // Desc fields use a decimal comma: 7.5 becomes 7,50.
        assertEquals("7,50", correction.getAsJsonArray("positions").get(0).getAsJsonObject().get("positionGrossPriceDesc").getAsString());
        assertEquals("Lager 2", call("LoadJSStockNote", ",\"stockNoteType\":2,\"stockNoteId\":3").get("sinkStockNm").getAsString());
        // The filter Sham keeps only the Shampoo position of the two.
        JsonObject sales = call("LoadJSStockNote", ",\"stockNoteType\":3,\"stockNoteId\":4,\"positionFilter\":\"Sham\"");
        assertEquals("Eva Kunde", sales.get("customerNm").getAsString());
        assertEquals(1, sales.getAsJsonArray("positions").size());
        JsonObject purchase = call("LoadJSStockNote", ",\"stockNoteType\":4,\"stockNoteId\":5");
        // A purchase note reports stock note type 2 with both its positions.
        assertEquals(2, purchase.get("stockDlnType").getAsInt());
        assertEquals(2, purchase.getAsJsonArray("positions").size());

        // An unknown note id answers -err.
        assertEquals("-err", post(TX + "LoadJSStockNote", "{\"sessionHash\":\"" + session + "\",\"stockNoteType\":4,\"stockNoteId\":99}"));
    }

    /**
     * Builds the XML of one stock note; type and id are passed as strings.
     */
    static String stockNoteXml(int type, int id) throws Exception {
        LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("@NOTE_TYPE", String.valueOf(type));
        p.put("@NOTE_ID", String.valueOf(id));
        return inService(r -> new LoadJSStockNote().createXml(r, p));
    }

    @Test
    void stockNotesOfEachTypeAsXml() throws Exception {
        String correction = stockNoteXml(0, 1);
        // The correction note is named Korrektur and carries its revision type 2.
        assertTrue(correction.contains("<name>Korrektur</name>\r\n<noteId>1</noteId>\r\n<employeeNm>Anna Berg</employeeNm>\r\n<stockRevisionTypeNo>2</stockRevisionTypeNo>"), correction);
        // Dates are written as day.month.year hour:minute, and prices use a decimal comma here,
        // unlike the price list XML.
        assertTrue(correction.contains("<date>01.03.2025 10:00</date>") && correction.contains("<price>7,50</price>"), correction);
        String inventory = stockNoteXml(0, 2);
        assertTrue(inventory.contains("<inventoryName>Inventur 2025</inventoryName>") && inventory.contains("<inventoryProcessStateNm>Aktiv</inventoryProcessStateNm>"), inventory);
        // Counted 10 and calculated 8 are written as whole numbers.
        assertTrue(inventory.contains("<inventoryProcessAmount>10</inventoryProcessAmount>\r\n<currentCalcAmount>8</currentCalcAmount>"), inventory);
        assertTrue(stockNoteXml(2, 3).contains("<name>Umbuchen</name>\r\n<noteId>3</noteId>\r\n<comment>Filiale</comment>\r\n<sinkStockNm>Lager 2</sinkStockNm>"));
        assertTrue(stockNoteXml(3, 4).contains("<name>Verkauf</name>\r\n<noteId>4</noteId>\r\n<custNm>Eva Kunde</custNm>"));
        String purchase = stockNoteXml(4, 5);
        assertTrue(purchase.contains("<purchaseNoteId>LS-77</purchaseNoteId>\r\n<supplierNm>Großhandel</supplierNm>") && purchase.contains("<poscount>2</poscount>"), purchase);
        // split gives one more piece than there are matches, hence the minus one; each of the two
        // notes has two positions.
        assertEquals(2, correction.split("<amount>").length - 1, "one amount per position: " + correction);
        assertEquals(2, inventory.split("<amount>").length - 1, "one amount per position: " + inventory);
        // A supplier name with & and angle brackets, inserted after start, is read when the XML is
        // built.
        sql("INSERT INTO purchase_dlns VALUES (1, 'P1', 6, 1, TIMESTAMP('2025-03-06 10:00:00'), 'LS-78', 'Berg & Söhne <Nord>', 'Lager')");
        // The special characters are escaped as XML entities.
        assertTrue(stockNoteXml(4, 6).contains("<supplierNm>Berg &amp; Söhne &lt;Nord&gt;</supplierNm>"));
        // A missing note throws code 11 on the XML path, where the JSON path answered -err.
        assertEquals(11, assertThrows(TransactException.class, () -> stockNoteXml(4, 99)).getCode(), "no such note");
    }

    /**
     * Posts a JSON transaction to the query-string URL and keeps the whole response, so that
     * headers and status can be checked.
     */
    static HttpResponse<String> download(String transaction, String fields) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?" + TX + transaction))
                .POST(HttpRequest.BodyPublishers.ofString("{\"sessionHash\":\"" + session + "\"" + fields + "}")).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The compact signatures of the answer's only receipt group. */
    static JsonArray signatures(String json) {
        JsonArray groups = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("Belege-Gruppe");
        // An answer with no groups yields that empty array, so size() still gives 0.
        return groups.size() == 0 ? groups : groups.get(0).getAsJsonObject().getAsJsonArray("Belege-kompakt");
    }

    @Test
    void depExportDownloadsTheSignaturesOfTheRange() throws Exception {
        HttpResponse<String> r = download("GetDepExport", ",\"companyNo\":1,\"departmentNo\":1,\"businessunitNo\":1,\"from\":\"2025-03-01T00:00:00.000Z\",\"to\":\"2025-03-02T00:00:00.000Z\"");
        // The name ends with the register KASSE7 taken from the invoices' machine_rd.
        assertTrue(r.headers().firstValue("Content-disposition").get().endsWith("_DEP_KASSE7.json"));
        // Invoice 1 lies in February and invoice 3 has no signature, so only invoices 2 and 4 are
        // exported, in id order.
        assertEquals("[\"eyJ0.one.sig\",\"eyJ0.two.sig\"]", signatures(r.body()).toString());
        assertEquals("-err", download("GetDepExport", ",\"from\":\"2025-03-01T00:00:00.000Z\"").body(), "without the business unit no till is found");
        // reading the invoices fails (here: waiting for a till's open write), so there is no export
        whileLocked("sales_invs", () -> assertEquals(500, download("GetDepExport", ",\"companyNo\":1,\"departmentNo\":1,\"businessunitNo\":9,\"posCd\":\"P1\",\"from\":\"2025-03-01T00:00:00.000Z\"").statusCode()));
    }

    @Test
    void dsfinvkExportDownloadsTheZipOfTheRange() throws Exception {
        // Read as bytes because the answer is a zip.
        HttpResponse<byte[]> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?" + TX + "CreateDsfinvkExport"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"sessionHash\":\"" + session + "\",\"from\":\"2025-02-20T12:00:00.000Z\",\"to\":\"2025-03-02T12:00:00.000Z\"}")).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        // The name is built from tenant 1, till P1 and the range's first and last day as yyyyMMdd.
        assertEquals("attachment; filename=DSFINKV_1_P1_20250220-20250302.zip", r.headers().firstValue("Content-disposition").get());
        Map<String, String> zip = new HashMap<String, String>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(r.body()))) {
            // Reads each entry fully as UTF-8 text, keyed by its name.
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                zip.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertTrue(zip.containsKey("index.xml") && zip.containsKey("cashpoint_closing.csv"), zip.keySet().toString());
        String transactions = zip.get("transactions.csv");
        // Invoice 1 lies before the range start and is left out; invoice 3 is included although it
        // is unsigned.
        assertTrue(transactions.contains(";Inv2;") && transactions.contains(";Inv3;") && transactions.contains(";Inv4;") && !transactions.contains(";Inv1;"), transactions);
        // Without the end of the range, the answer is -err.
        assertEquals("-err", post(TX + "CreateDsfinvkExport", "{\"sessionHash\":\"" + session + "\",\"from\":\"2025-02-20T12:00:00.000Z\"}"), "no end of the range");
    }

    @Test
    void dsfinvkExportAnswersAnErrorWhenTheDatabaseFails() throws Exception {
        // the export waits a second for the locked lines table, then its query fails
        whileLocked("sales_inv_positions", () -> assertEquals("-err", post(TX + "CreateDsfinvkExport", "{\"sessionHash\":\"" + session
                + "\",\"from\":\"2025-02-20T12:00:00.000Z\",\"to\":\"2025-03-02T12:00:00.000Z\"}"), "not a zip of the queries that worked"));
    }

    @Test
    void issueExportWritesTheSignaturesToAFile() throws Exception {
        // IssueExport writes under the backup/JWS folder of the data directory.
        File dir = data.resolve("backup").resolve("JWS").toFile();
        assertEquals("export done", download("IssueExport", ",\"from\":\"2025-03-01T00:00:00.000Z\"").body());
        File[] files = dir.listFiles();
        // One file is expected, so the folder must hold no file when the test starts.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("jws_1_P1_"));
        assertEquals("[\"eyJ0.one.sig\",\"eyJ0.two.sig\"]", signatures(Files.readString(files[0].toPath())).toString());
        // Deleted so that the next export's file is the only one listed.
        files[0].delete();
        // A range with no invoices still writes a file, whose group list is empty.
        assertEquals("export done", download("IssueExport", ",\"from\":\"2026-01-01T00:00:00.000Z\"").body());
        assertEquals(0, signatures(Files.readString(dir.listFiles()[0].toPath())).size(), "no invoices in the range");
    }
}
