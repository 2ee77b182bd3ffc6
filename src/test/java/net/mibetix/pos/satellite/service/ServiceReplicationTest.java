/*
 * Plays the central system's replication jobs against a started service. One HttpObjClient logs in
 * once as planet, and each test builds replication transaction objects, executes them and checks
 * the resulting rows through rows, whose answers join columns with | and rows with ;. Seed rows
 * written at start supply the till counters, contact update counters and a card condition that the
 * tests compare against. In these tests a successful job answers null, and a failing element makes
 * the whole job fail with code 14, leaving none of its rows behind. Stored invoices are also
 * announced to WebSocket clients.
 */
package net.mibetix.pos.satellite.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static net.mibetix.pos.satellite.service.BookingTestBase.rows;

import java.net.URI;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.websocket.ContainerProvider;
import javax.websocket.Session;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.pos.beans.EcashTransaction;
import de.mibetix.pos.beans.EcashTransactionNote;
import de.mibetix.pos.beans.EcashTransactionNoteLine;
import de.mibetix.pos.beans.EcashTransactionProperty;
import de.mibetix.pos.beans.PosPayment;
import de.mibetix.pos.beans.SalesInv;
import de.mibetix.pos.beans.SalesInvPayment;
import de.mibetix.pos.beans.SalesInvPosition;
import de.mibetix.pos.db.replication.RepStorePlanetEcashTransactionNote;
import de.mibetix.pos.db.replication.RepStorePlanetEcashTransactions;
import de.mibetix.pos.db.replication.RepStoreSatelliteCardChanges;
import de.mibetix.pos.db.replication.RepStoreVRSalesInv;
import de.mibetix.pos.db.replication.bean.RepCards;
import de.mibetix.pos.db.replication.bean.RepEcashTransaction;
import de.mibetix.pos.db.replication.bean.RepEcashTransactionNote;
import net.mibetix.pos.beans.GetPosNoteIds;
import net.mibetix.pos.beans.PosNoteIds;
import net.mibetix.pos.beans.VRSalesInv;
import net.taldatec.client.HttpObjClient;
import net.taldatec.transaction.TransactException;

/**
 * The replication jobs the central system sends over the object protocol with HttpObjClient, and
 * the rows they leave in the service's database.
 */
class ServiceReplicationTest extends ServiceTestBase {

    static String url;
    /**
     * Shared by all tests; it is logged in once in start, after url is set, and reused by every
     * execute.
     */
    static HttpObjClient agent = new HttpObjClient();

    @BeforeAll
    static void start() throws Exception {
        // Rows of till P2, contacts 5 and 6 and card C1 seed the note-id and card tests. The
        // replication tests write till P1, so their rows never mix with the seeds.
        startService(365, "INSERT INTO sales_invs (tenant_no, pos_cd, sales_inv_id) VALUES (1, 'P2', 3), (1, 'P2', 7), (1, 'P3', 9)",
                "INSERT INTO pos_sessions (tenant_no, pos_cd, drawer_no, pos_session_id) VALUES (1, 'P2', 1, 1), (1, 'P2', 1, 2), (1, 'P2', 2, 5)",
                "INSERT INTO pos_payments (tenant_no, pos_cd, drawer_no, pos_session_id, pos_payment_id) VALUES (1, 'P2', 1, 1, 8), (1, 'P2', 1, 2, 3)",
                "INSERT INTO ecash_transactions (tenant_no, pos_cd, ecash_terminal_cd, ecash_transaction_id, update_cnt) VALUES (1, 'P2', 'T1', 1, 4), (1, 'P2', 'T1', 2, 9)",
                "INSERT INTO contact_master (tenant_no, contact_no, master_cd, update_cnt) VALUES (1, 5, 'M5', 3), (1, 6, 'M6', 1)",
                "INSERT INTO customer_contract_conditions (tenant_no, contact_no, condition_cd, valid_from, card_uid, card_usage_id, deleted) VALUES (1, 6, 'GOLD', '2024-01-01 00:00:00', 'C1', 1, 0)");
        url = "http://127.0.0.1:" + port + "/";
        agent.login(null, url, 1, "admin", "secret", "planet");
    }

    /**
     * Builds one replicated e-cash transaction of till P1 and terminal T1 whose code is TX plus
     * its id, so a null id gives TXnull. Each property string is split at = into code and value,
     * so a value must not contain another =.
     */
    static RepEcashTransaction ecash(Integer id, int state, String... properties) {
        EcashTransaction t = new EcashTransaction();
        t.setTenantNo(1);
        t.setPosCd("P1");
        t.setEcashTerminalCd("T1");
        t.setEcashTransactionId(id);
        t.setTransactionCd("TX" + id);
        t.setTransactionState(state);
        RepEcashTransaction r = new RepEcashTransaction();
        r.setEcashTransaction(t);
        for (String p : properties) {
            EcashTransactionProperty etp = new EcashTransactionProperty();
            etp.setTenantNo(1);
            etp.setPosCd("P1");
            etp.setEcashTerminalCd("T1");
            etp.setEcashTransactionId(id);
            etp.setPropertyCd(p.split("=")[0]);
            etp.setPropertyValue(p.split("=")[1]);
            r.getEcashTransactionProperties().add(etp);
        }
        return r;
    }

    /**
     * Wraps any number of transactions into one replication job; with no arguments it sends an
     * empty list.
     */
    static Object send(RepEcashTransaction... list) throws TransactException {
        RepStorePlanetEcashTransactions t = new RepStorePlanetEcashTransactions();
        t.setRepEcashTransactionList(new LinkedList<RepEcashTransaction>(List.of(list)));
        return agent.execute(url, t);
    }

    @Test
    void ecashTransactionsAreUpsertedWithTheirProperties() throws Exception {
        // Transaction 1 arrives with state 0 and two properties, transaction 2 with state 1.
        assertNull(send(ecash(1, 0, "card=VISA", "amount=12.50"), ecash(2, 1, "card=GIROCARD", "amount=3.00")));
        // Resending transaction 1 with state 1 and only its card property updates the row and
        // replaces its properties: its amount 12.50 is gone from the expected rows below.
        assertNull(send(ecash(1, 1, "card=VISA")));
        // An empty job succeeds and changes nothing.
        assertNull(send());
        assertEquals("1|TX1|1;2|TX2|1", rows("SELECT ecash_transaction_id, transaction_cd, transaction_state FROM ecash_transactions WHERE pos_cd = 'P1' ORDER BY 1"));
        assertEquals("1|card|VISA;2|amount|3.00;2|card|GIROCARD", rows("SELECT ecash_transaction_id, property_cd, property_value FROM ecash_transaction_properties ORDER BY 1, 2"));
        // the second element fails, so the whole replication is rolled back with the first
        TransactException ex = assertThrows(TransactException.class, () -> send(ecash(3, 0, "card=VISA"), ecash(null, 0)));
        // The same code 14 that every failing job in this class answers with.
        assertEquals(14, ex.getCode());
        // An empty string from rows means no row matched, so transaction 3 left nothing.
        assertEquals("", rows("SELECT * FROM ecash_transactions WHERE ecash_transaction_id = 3"));
        // a failing update of a stored transaction (a code over its 64 characters) fails it too
        RepEcashTransaction tooLong = ecash(1, 2, "card=GIROCARD");
        tooLong.getEcashTransaction().setTransactionCd("X".repeat(65));
        assertEquals(14, assertThrows(TransactException.class, () -> send(tooLong)).getCode());
        // The join shows transaction 1 still has code TX1, state 1 and its single VISA property.
        // Neither the row update nor the property replacement of the failed job remains.
        assertEquals("1|TX1|1|card|VISA", rows("SELECT t.ecash_transaction_id, transaction_cd, transaction_state, property_cd, property_value FROM ecash_transactions t JOIN ecash_transaction_properties p"
                + " ON p.pos_cd = t.pos_cd AND p.ecash_transaction_id = t.ecash_transaction_id WHERE t.pos_cd = 'P1' AND t.ecash_transaction_id = 1"));
    }

    /**
     * Builds a note job for e-cash transaction 1 of till P1 with note type 1 and rep insert
     * counter 100 + noteId, e.g. 101 for note 1. Lines are keyed 0, 1, … in the order given, so a
     * repeated line id still arrives as two separate lines.
     */
    static RepStorePlanetEcashTransactionNote note(int noteId, int... lineIds) {
        EcashTransactionNote n = new EcashTransactionNote();
        n.setTenantNo(1);
        n.setPosCd("P1");
        n.setEcashTerminalCd("T1");
        n.setEcashTransactionId(1);
        n.setEcashTransactionNoteId(noteId);
        n.setNoteType(1);
        n.setRepInsertCnt(100L + noteId);
        RepEcashTransactionNote r = new RepEcashTransactionNote();
        r.setEcashTransactionNote(n);
        for (int i = 0; i < lineIds.length; i++) {
            EcashTransactionNoteLine l = new EcashTransactionNoteLine();
            l.setTenantNo(1);
            l.setPosCd("P1");
            l.setEcashTransactionNoteId(noteId);
            l.setEcashTransactionNoteLineId(lineIds[i]);
            r.getEcashTransactionNoteLines().put(i, l);
        }
        RepStorePlanetEcashTransactionNote t = new RepStorePlanetEcashTransactionNote();
        t.setRepEcashTransactionNote(r);
        return t;
    }

    @Test
    void ecashTransactionNoteIsStoredWithItsLines() throws Exception {
        assertNull(agent.execute(url, note(1, 1, 2)));
        // A job without a note is accepted and stores nothing, since only note 1 is found below.
        assertNull(agent.execute(url, new RepStorePlanetEcashTransactionNote()));
        // 101 is the counter note(1, …) set, so it is stored as sent.
        assertEquals("1|T1|1|1|101", rows("SELECT ecash_transaction_note_id, ecash_terminal_cd, ecash_transaction_id, note_type, rep_insert_cnt FROM ecash_transaction_notes"));
        assertEquals("1|1;1|2", rows("SELECT ecash_transaction_note_id, ecash_transaction_note_line_id FROM ecash_transaction_note_lines ORDER BY 1, 2"));
        // a repeated line id fails the note, which is not stored either
        assertEquals(14, assertThrows(TransactException.class, () -> agent.execute(url, note(2, 1, 1))).getCode());
        assertEquals("1", rows("SELECT ecash_transaction_note_id FROM ecash_transaction_notes"));
    }

    @Test
    void posNoteIdsAreTheGreatestOfTheTill() throws Exception {
        // Asks for the greatest ids the service holds for one till, here P2 of the seed rows.
        GetPosNoteIds t = new GetPosNoteIds();
        t.setTenantNo(1);
        t.setPosCd("P2");
        PosNoteIds ids = (PosNoteIds) agent.execute(url, t);
        // P2's invoices 3 and 7 give 7; invoice 9 belongs to P3 and does not count.
        assertEquals(7, ids.getSalesInvId());
        // Greatest session per drawer: drawer 1 has sessions 1 and 2, drawer 2 has session 5.
        assertEquals("{1=2, 2=5}", ids.getPosDrawerSessionIds().toString());
        // Only drawer 1 has payments. The expected value ends in 3, the payment of the later
        // session 2, not the greater id 8 of session 1.
        assertEquals("{1=2000000003}", ids.getPosSessionPaymentIds().toString());
        // The greater of P2's e-cash update counts 4 and 9.
        assertEquals(9L, ids.getEcashTransactionUpdateCnt());
        // No delivery notes or e-cash notes of P2 were seeded, so these stay null rather than 0.
        assertNull(ids.getSalesDlnId());
        assertNull(ids.getEcashTransactionNoteRepInsertCnt());
        // Till P4 has no rows at all: the invoice id is null and the session map is empty, not
        // null.
        t.setPosCd("P4");
        ids = (PosNoteIds) agent.execute(url, t);
        assertNull(ids.getSalesInvId());
        assertEquals(0, ids.getPosDrawerSessionIds().size());
        // a read that fails (here: waiting for a till's open write) fails the call, with no partly filled ids
        whileLocked("sales_invs", () -> assertEquals(14, assertThrows(TransactException.class, () -> agent.execute(url, t)).getCode()));
    }

    /**
     * Builds a card change for contact contactNo with master code M plus its number and condition
     * GOLD. planetCnt is compared with the contact's stored update counter, which the seed rows
     * set to 3 for contact 5 and 1 for contact 6.
     */
    static RepCards card(int contactNo, long planetCnt, String cardUid, int usageId, Date validFrom) {
        RepCards c = new RepCards();
        c.setTenantNo(1);
        c.setContactNo(contactNo);
        c.setMasterCd("M" + contactNo);
        c.setPlanetContactMasterUpdateCnt(planetCnt);
        c.setCardUid(cardUid);
        c.setCardUsageId(usageId);
        c.setConditionCd("GOLD");
        c.setValidFrom(validFrom);
        return c;
    }

    @Test
    void cardChangesApplyOnlyWhenTheUpdateCountersMatch() throws Exception {
        Date from = new Date(1717200000000L);
        RepStoreSatelliteCardChanges t = new RepStoreSatelliteCardChanges();
        t.setTenantNo(1);
        t.setCompanyNo(1);
        t.setDepartmentNo(1);
        t.setBusinessunitNo(1);
        // card C1 moves from contact 6 to contact 5; C2 goes to contact 6; C3 is sent with an old counter
        t.setRepCards(new Vector<RepCards>(List.of(card(5, 3, "C1", 2, from), card(6, 1, "C2", 1, from), card(6, 0, "C3", 1, from))));
        assertNull(agent.execute(url, t));
        // Moving C1 adds a row for contact 5 with usage 2 and marks contact 6's old C1 row deleted
        // (1) instead of removing it. C3 leaves no row.
        assertEquals("5|C1|2|0;6|C1|1|1;6|C2|1|0", rows("SELECT contact_no, card_uid, card_usage_id, deleted FROM customer_contract_conditions ORDER BY 1, 2"));
        // C4 (no valid-from) fails the replication, which rolls back C5 before it
        t.setRepCards(new Vector<RepCards>(List.of(card(6, 1, "C5", 1, from), card(5, 3, "C4", 1, null))));
        assertEquals(14, assertThrows(TransactException.class, () -> agent.execute(url, t)).getCode());
        // The same rows as before the failing job.
        assertEquals("5|C1|2|0;6|C1|1|1;6|C2|1|0", rows("SELECT contact_no, card_uid, card_usage_id, deleted FROM customer_contract_conditions ORDER BY 1, 2"));
    }

    /**
     * Builds an invoice job for till P1 with a total of 30.0 and positions 1 and 2 at 10.0 and
     * 20.0. It also carries one payment of 30.0 and a till payment whose id equals the invoice id,
     * keyed by that payment's own getKey.
     */
    static RepStoreVRSalesInv invoice(int id, Date ts) {
        VRSalesInv vr = new VRSalesInv();
        SalesInv si = new SalesInv();
        si.setTenantNo(1);
        si.setPosCd("P1");
        si.setSalesInvId(id);
        si.setSalesInvTs(ts);
        si.setTotalGrossPrice(30.0);
        vr.setSalesInv(si);
        for (int p = 1; p <= 2; p++) {
            SalesInvPosition pos = new SalesInvPosition();
            pos.setTenantNo(1);
            pos.setPosCd("P1");
            pos.setSalesInvId(id);
            pos.setSalesInvPositionId(p);
            pos.setPositionGrossPrice(10.0 * p);
            vr.getSalesInvPositions().put(p, pos);
        }
        SalesInvPayment pay = new SalesInvPayment();
        pay.setTenantNo(1);
        pay.setPosCd("P1");
        pay.setSalesInvId(id);
        pay.setSalesInvPaymentId(1);
        pay.setPayment(30.0);
        vr.getSalesInvPayments().put(1, pay);
        PosPayment pp = new PosPayment();
        pp.setTenantNo(1);
        pp.setPosCd("P1");
        pp.setDrawerNo(1);
        pp.setPosSessionId(1);
        pp.setPosPaymentId(id);
        pp.setSalesInvId(id);
        pp.setPayment(30.0);
        vr.getPosPayments().put(pp.getKey(), pp);
        RepStoreVRSalesInv t = new RepStoreVRSalesInv();
        t.setVrSalesInv(vr);
        return t;
    }

    @Test
    void salesInvoicesAreStoredAndAnnounced() throws Exception {
        // Connected before the invoices are stored so that their announcements reach it.
        ServiceWebSocketTest.Client client = new ServiceWebSocketTest.Client();
        Session ws = ContainerProvider.getWebSocketContainer().connectToServer(client, URI.create("ws://127.0.0.1:" + port + "/satellitews"));
        Date ts1 = new Date(1717236000000L);
        Date ts2 = new Date(1717322400000L);
        assertNull(agent.execute(url, invoice(11, ts1)));
        assertNull(agent.execute(url, invoice(12, ts2)));
        // A job with no invoice fails with code 14 and adds nothing, as the rows below hold only
        // invoices 11 and 12.
        assertEquals(14, assertThrows(TransactException.class, () -> agent.execute(url, new RepStoreVRSalesInv())).getCode());
        assertEquals("11|30.0;12|30.0", rows("SELECT sales_inv_id, total_gross_price FROM sales_invs WHERE pos_cd = 'P1' ORDER BY 1"));
        assertEquals("11|1|10.0;11|2|20.0;12|1|10.0;12|2|20.0", rows("SELECT sales_inv_id, sales_inv_position_id, position_gross_price FROM sales_inv_positions ORDER BY 1, 2"));
        assertEquals("11|30.0;12|30.0", rows("SELECT sales_inv_id, payment FROM sales_inv_payments ORDER BY 1"));
        // Each till payment carries its invoice's id, so payments 11 and 12 point at invoices 11
        // and 12.
        assertEquals("11|11;12|12", rows("SELECT pos_payment_id, sales_inv_id FROM pos_payments WHERE pos_cd = 'P1' ORDER BY 1"));
        StringBuilder revenue = new StringBuilder();
        String m;
        // Collects until two seconds pass without a message, keeping only revenue_changed messages
        // in arrival order.
        while ((m = client.messages.poll(2, TimeUnit.SECONDS)) != null) {
            revenue.append(m.contains("revenue_changed") ? m : "");
        }
        ws.close();
        // One announcement per stored invoice, in the order stored, each with its invoice Date's
        // toString text as scope. The failed job announces nothing.
        assertEquals("{\"notify\": \"revenue_changed\", \"scope\": \"" + ts1 + "\"}{\"notify\": \"revenue_changed\", \"scope\": \"" + ts2 + "\"}", revenue.toString());
    }
}
