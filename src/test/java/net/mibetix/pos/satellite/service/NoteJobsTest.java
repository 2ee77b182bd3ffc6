package net.mibetix.pos.satellite.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.websocket.ContainerProvider;
import javax.websocket.Session;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

import de.mibetix.pay.beans.PayTransaction;
import stubs.pay.PayStub;
import stubs.pdfpub.PdfPubStub;

/**
 * The note jobs through the service, with the PDF publishing, pay service and printer stand-ins:
 * deleting and paying draft notes, printing invoice bons (invoice 2 paid by card, with its
 * receipt) and taking the pay terminal's results; each job on a note without and one with an
 * e-cash payment.
 */
class NoteJobsTest extends BookingTestBase {

    /**
     * Started once for the class and stopped in stopStubs; pdf.documents is read in
     * drawerPrintNote to see what was published.
     */
    static PdfPubStub pdf;
    static PayStub pay;
    static File printed;

    @BeforeAll
    static void start() throws Exception {
        int pdfPort = freePort(), payPort = freePort();
        pdf = new PdfPubStub(pdfPort);
        pay = new PayStub(payPort);
        printed = Files.createTempDirectory("printed").toFile();
        System.setProperty("pos.pdf.port", String.valueOf(pdfPort));
        System.setProperty("pos.pay.port", String.valueOf(payPort));
        System.setProperty("pos.printer.dir", printed.getPath());
        startBooking();
        // Template for a finished invoice of 30.0 with the business unit's address and note form;
        // it is filled in with ids 1 and 2 below.
        String invoice = "INSERT INTO sales_invs (tenant_no, pos_cd, sales_inv_id, company_no, department_no, businessunit_no, sales_inv_ts,"
                + " total_gross_price, employee_nm, bu_nm_1, bu_street, bu_postal_cd, bu_city, bu_note_form_url) VALUES (1, 'P1', %d, 1, 1, 1,"
                + " CURRENT_TIMESTAMP, 30.0, 'Anna Berg', 'Salon Berg', 'Hauptstr. 1', '10115', 'Berlin', 'bon.xsl')";
        // Invoice 1 is paid with type 1 and no reference, and invoice 2 with type 4 and reference
        // TC-2, matching e-cash transaction 2 on terminal T1 and its note 1. Drawer 2 gets
        // bon-printer, while drawer 3 has none.
        sql(String.format(invoice, 1), String.format(invoice, 2),
                "INSERT INTO sales_inv_positions (tenant_no, pos_cd, sales_inv_id, sales_inv_position_id, item_nm, amount, position_gross_price)"
                        + " VALUES (1, 'P1', 1, 1, 'Haarschnitt', 1, 30.0), (1, 'P1', 2, 1, 'Farbe', 1, 30.0)",
                "INSERT INTO pos_sessions VALUES (1, 'P1', 2, 1)",
                "INSERT INTO pos_payments (tenant_no, pos_cd, drawer_no, pos_session_id, pos_payment_id, payment_type, payment_direction, payment,"
                        + " payment_ref, sales_inv_id) VALUES (1, 'P1', 2, 1, 1, 1, 1, 30.0, NULL, 1), (1, 'P1', 2, 1, 2, 4, 1, 30.0, 'TC-2', 2)",
                "INSERT INTO ecash_transactions VALUES (1, 'P1', 'T1', 2, 'TC-2', 1, 1)",
                "INSERT INTO ecash_transaction_notes VALUES (1, 'P1', 'T1', 2, 1, 1, 1)",
                "INSERT INTO pos_drawer_printers VALUES (1, 'P1', 2, 1, 'bon-printer')",
                "INSERT INTO departments VALUES (1, 1, 1, 'EUR')", "INSERT INTO currencies VALUES (1, 'EUR', 'EUR')");
    }

    @AfterAll
    static void stopStubs() throws Exception {
        pdf.stop();
        pay.stop();
    }

    /** draft note id with a position and a payment of the type with the reference (an ecash transaction in state when state is set) */
    static void note(int id, int type, String ref, Integer state) throws Exception {
        // Each draft note gets exactly one position and one payment of 30.0, so noteRows reads
        // 1|1|1 right after.
        sql("INSERT INTO d_sales_invs VALUES (1, 'P1', " + id + ")",
                "INSERT INTO d_sales_inv_positions VALUES (1, 'P1', " + id + ", 1, 'A1', 'Haarschnitt', 1, 30.0)",
                "INSERT INTO d_sales_inv_payments VALUES (1, 'P1', " + id + ", 1, " + type + ", 1, " + (ref == null ? "NULL" : "'" + ref + "'") + ", CURRENT_TIMESTAMP, 30.0)");
        // Only with a state set does the note get an e-cash transaction on terminal T1 whose id
        // equals the note id and whose reference is ref.
        if (state != null) {
            sql("INSERT INTO ecash_transactions VALUES (1, 'P1', 'T1', " + id + ", '" + ref + "', " + state + ", 0)");
        }
    }

    /**
     * Counts the header, position and payment rows of a draft note in one query over
     * SYSIBM.SYSDUMMY1, Derby's one-row table; a full note reads 1|1|1 and a deleted one 0|0|0.
     */
    static String noteRows(int id) throws Exception {
        return rows("SELECT (SELECT COUNT(*) FROM d_sales_invs WHERE sales_inv_id = " + id + "), (SELECT COUNT(*) FROM d_sales_inv_positions WHERE sales_inv_id = "
                + id + "), (SELECT COUNT(*) FROM d_sales_inv_payments WHERE sales_inv_id = " + id + ") FROM SYSIBM.SYSDUMMY1");
    }

    /**
     * Reads messageCd from a JSON answer; used where the service answers with an object rather
     * than a plus or minus string.
     */
    static String messageCd(String answer) {
        return json(answer).getAsJsonObject().get("messageCd").getAsString();
    }

    @Test
    void deleteDNote() throws Exception {
        // Note 11 has a type 1 payment without reference; note 12 carries a type 4 payment with an
        // open e-cash transaction in state 0.
        note(11, 1, null, null);
        note(12, 4, "TC-12", 0);
        // A blank reason is refused, and all three rows of the note stay.
        assertEquals("-noDeleteReason", tx("DeleteDNote", "\"noteId\":11,\"deleteReason\":\" \""));
        assertEquals("1|1|1", noteRows(11));
        assertEquals("+ok", tx("DeleteDNote", "\"noteId\":11,\"deleteReason\":\"Fehlbon\""));
        assertEquals("0|0|0", noteRows(11));
        // Two audit rows for note 11 in order: the reason text first, then the delete action with
        // employee number 7.
        assertEquals("delete_reason|Fehlbon|null;delete||7", rows("SELECT audit_action, audit_text, employee_no FROM audit_logs WHERE object_key = '11' ORDER BY audit_log_id"));
        // A note with an e-cash payment is refused by code and keeps its rows.
        assertEquals("cant delete d_sales_inv with ecpayments", messageCd(tx("DeleteDNote", "\"noteId\":12,\"deleteReason\":\"Fehlbon\"")));
        assertEquals("1|1|1", noteRows(12));
    }

    @Test
    void deleteDNoteWithOnlineDeposit() throws Exception {
        // Both notes carry a type 14 payment and differ only in the reference, PA-1 against PA-2;
        // only note 13 is refused as an online payment.
        note(13, 14, "PA-1", null);
        note(14, 14, "PA-2", null);
        assertEquals("cant delete d_sales_inv with onlinepayments", messageCd(tx("DeleteDNote", "\"noteId\":13,\"deleteReason\":\"Storno\"")));
        assertEquals("1|1|1", noteRows(13));
        assertEquals("+ok", tx("DeleteDNote", "\"noteId\":14,\"deleteReason\":\"Storno\""));
        assertEquals("0|0|0", noteRows(14));
    }

    @Test
    void addNotePayment() throws Exception {
        note(21, 1, null, null);
        // Amounts come as German text: 12,50 is stored as 12.5 and 1.005,00 as 1005.0, as the
        // checks below show.
        assertEquals("+ok", tx("AddNotePayment", "\"noteId\":21,\"noteType\":0,\"jsNotePayment\":{\"paymentType\":4,\"paymentRef\":\"TC-21\",\"paymentDesc\":\"12,50\"}"));
        // noteType 1 targets finished invoice 1, so its payment lands in sales_inv_payments and
        // not in the draft tables.
        assertEquals("+ok", tx("AddNotePayment", "\"noteId\":1,\"noteType\":1,\"paymentDirection\":2,\"jsNotePayment\":{\"paymentType\":1,\"paymentDesc\":\"1.005,00\"}"));
        // Without a note the payment goes to the drawer itself: pos_payments gets id 3 after the
        // seeded 1 and 2, with no invoice and employee name Anna.
        assertEquals("+ok", tx("AddNotePayment", "\"paymentDirection\":2,\"jsNotePayment\":{\"paymentType\":1,\"paymentDesc\":\"20,00\"}"));
        // The new payment of note 21 gets id 2, after the payment 1 that note() wrote.
        assertEquals("2|4|1|TC-21|12.5", rows("SELECT sales_inv_payment_id, payment_type, payment_direction, payment_ref, payment FROM d_sales_inv_payments WHERE sales_inv_id = 21 AND sales_inv_payment_id = 2"));
        assertEquals("1|1|2|1005.0", rows("SELECT sales_inv_payment_id, payment_type, payment_direction, payment FROM sales_inv_payments WHERE sales_inv_id = 1"));
        assertEquals("3|1|2|20.0|Anna", rows("SELECT pos_payment_id, payment_type, payment_direction, payment, employee_nm FROM pos_payments WHERE drawer_no = 2 AND sales_inv_id IS NULL"));
        // no such note; a drawer without session; a session without drawer
        assertEquals("-err", tx("AddNotePayment", "\"noteId\":99,\"noteType\":0,\"jsNotePayment\":{\"paymentType\":1,\"paymentDesc\":\"1,00\"}"));
        // Posted directly so each call can carry the hash of its own login; %s takes that hash.
        String form = "{\"sessionHash\":\"%s\",\"jsNotePayment\":{\"paymentType\":1,\"paymentDesc\":\"1,00\"}}";
        // Drawer 3 has no pos_sessions row, as only drawer 2 is seeded, so the answer is
        // -noPosSession; a login without drawerNo gives -noDrawerNo.
        assertEquals("-noPosSession", post("transaction=net.ixvavel.pos.transactions.AddNotePayment", String.format(form, login("id=7&pin=1234&terminalCd=T1&drawerNo=3"))));
        assertEquals("-noDrawerNo", post("transaction=net.ixvavel.pos.transactions.AddNotePayment", String.format(form, login("id=7&pin=1234"))));
        // None of the refused calls may leave a payment row, so both queries must be empty.
        assertEquals("", rows("SELECT * FROM d_sales_inv_payments WHERE sales_inv_id = 99") + rows("SELECT * FROM pos_payments WHERE payment = 1.0"));
    }

    /** the pages the printer stand-in has written so far */
    static int pages() {
        // The newest page is then named page-<count>.png, as drawerPrintNote reads it.
        return printed.list().length;
    }

    @Test
    void drawerPrintNote() throws Exception {
        // Counted at the start, so pages printed by earlier tests in the class do not matter.
        int before = pages();
        assertEquals("+ok", tx("DrawerPrintNote", "\"noteId\":\"1\""));
        // Invoice 2 is printed together with the e-cash transaction and note seeded for it.
        assertEquals("+ok", tx("DrawerPrintNote", "\"noteId\":\"2\",\"ecashTerminalCd\":\"T1\",\"ecashTransactionId\":2,\"ecashTransactionNoteId\":1"));
        assertEquals(before + 2, pages());
        BufferedImage page = ImageIO.read(new File(printed, "page-" + pages() + ".png"));
        // Looks for any pixel that is not white, masking off alpha to the low 24 bits; both loops
        // stop at the first one found, so a blank page fails the assert.
        boolean ink = false;
        for (int y = 0; y < page.getHeight() && !ink; y++) {
            for (int x = 0; x < page.getWidth() && !ink; x++) {
                ink = (page.getRGB(x, y) & 0xffffff) != 0xffffff;
            }
        }
        assertTrue(ink);

        // With online set, the note is published as a PDF instead of printed, and the page count
        // below stays the same.
        JsonObject published = json(tx("DrawerPrintNote", "\"noteId\":\"2\",\"online\":true")).getAsJsonObject();
        // Fetches the published URL and checks that the body starts with the PDF signature.
        HttpResponse<byte[]> got = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(published.get("pdfUrl").getAsString())).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("%PDF", new String(got.body(), 0, 4));
        assertEquals(2, pdf.documents.get(0).getInteger("salesInvId"));
        // buName is built from the invoice's street, postal code and city.
        assertEquals("Hauptstr. 1, 10115 Berlin", pdf.documents.get(0).getString("buName"));
        // The QR URL is the PDF URL without its .pdf ending.
        assertEquals(published.get("pdfUrl").getAsString(), published.get("pdfQrUrl").getAsString() + ".pdf");
        assertEquals(before + 2, pages());
        // drawer 3 has no printer
        String hash3 = login("id=7&pin=1234&terminalCd=T1&drawerNo=3");
        // Drawer 3 has no pos_drawer_printers row.
        assertEquals("-err noPrinter", post("transaction=net.ixvavel.pos.transactions.DrawerPrintNote", "{\"sessionHash\":\"" + hash3 + "\",\"noteId\":\"1\"}"));
    }

    /**
     * A pay service result on terminal T1 with type 1, state 1 and card type 2; payTerminalResults
     * expects the card type in the message and the state in ecash_transactions.
     */
    static PayTransaction result(int id) {
        PayTransaction t = new PayTransaction();
        t.setTenantNo(1);
        t.setPosCd("P1");
        t.setTerminalCd("T1");
        t.setTransactionId(id);
        t.setTransactionType(1);
        t.setTransactionState(1);
        t.setCardType(2);
        t.setTransactionTimeout(30);
        return t;
    }

    /** waits until the pay stand-in holds no result and the pay thread waits for the next announcement */
    static void awaitArchived() throws Exception {
        // Polls up to 100 times at 100 ms, about 10 s, until the results are empty and a thread
        // named PayThreadSatellite is in TIMED_WAITING. On timeout it returns without error, and
        // the caller's later asserts decide.
        for (int i = 0; i < 100 && !(PayStub.results.isEmpty() && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("PayThreadSatellite") && t.getState() == Thread.State.TIMED_WAITING)); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void payTerminalResults() throws Exception {
        // Note 31 gets open e-cash transaction 31 with reference TC-31.
        note(31, 4, "TC-31", 0);
        ServiceWebSocketTest.Client client = new ServiceWebSocketTest.Client();
        Session ws = ContainerProvider.getWebSocketContainer().connectToServer(client, URI.create("ws://127.0.0.1:" + port + "/satellitews"));
        // The result is added only once the pay thread is idle, so the next announcement carries
        // it.
        awaitArchived();
        PayStub.addResult(result(31));
        String m;
        // Skips other messages until the pay result arrives; if 30 s pass with no message, m is
        // null.
        while ((m = client.messages.poll(30, TimeUnit.SECONDS)) != null && !m.contains("ecash_transaction_pay_result")) {
        }
        ws.close();
        JsonObject message = json(m).getAsJsonObject();
        assertEquals("31", message.get("transaction-id").getAsString());
        assertEquals("31", message.get("d_sales_inv_id").getAsString());
        // The transaction belongs to draft note 31 only, so the finished invoice id reads -1.
        assertEquals("-1", message.get("sales_inv_id").getAsString());
        assertEquals(2, message.get("transaction_card_type").getAsInt());
        assertEquals("1|1", rows("SELECT transaction_state, update_cnt FROM ecash_transactions WHERE ecash_transaction_id = 31"));
        // a result of a transaction the till does not know is archived all the same
        awaitArchived();
        // Transaction 99 has no row in ecash_transactions.
        PayStub.addResult(result(99));
        awaitArchived();
        assertTrue(PayStub.results.isEmpty());
        assertEquals("", rows("SELECT * FROM ecash_transactions WHERE ecash_transaction_id = 99"));
    }

    @Test
    void payResultKeptWhileItCannotBeStored() throws Exception {
        note(32, 4, "TC-32", 0);
        awaitArchived();
        // With ecash_transactions locked the result cannot be stored, so after 3 s it must still
        // be held by the pay service.
        whileLocked("ecash_transactions", () -> {
            PayStub.addResult(result(32));
            Thread.sleep(3000);
            assertEquals(1, PayStub.results.size(), "kept at the pay service");
        });
        // After the lock ends, result 99 gives the pay thread another announcement.
        PayStub.addResult(result(99));
        // Polls up to about 10 s until the kept result 32 moves the state away from 0.
        for (int i = 0; i < 100 && rows("SELECT transaction_state FROM ecash_transactions WHERE ecash_transaction_id = 32").equals("0"); i++) {
            Thread.sleep(100);
        }
        assertEquals("1|1", rows("SELECT transaction_state, update_cnt FROM ecash_transactions WHERE ecash_transaction_id = 32"));
        PayStub.results.clear();
    }
}
