/*
 * Drives the service as an agent would: it logs in with HttpObjClient, executes transaction
 * objects, and watches a WebSocket client for the notification a committed write causes. The
 * committed row is then counted straight from the service's embedded Derby database under the data
 * directory. Refused logins and sessionless calls are checked by the messages of their exceptions.
 */
package net.mibetix.pos.satellite.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import javax.websocket.ContainerProvider;
import javax.websocket.Session;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.mibetix.pos.beans.EmployeeContract;
import net.taldatec.client.HttpObjClient;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TransactException;

/** Agent transactions over the object protocol, and the WebSocket message they cause. */
class ServiceObjectProtocolTest extends ServiceTestBase {

    @BeforeAll
    static void start() throws Exception {
        startService(365);
    }

    static String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    @Test
    void agentTransactionIsCommittedAndToldToWebSocketClients() throws Exception {
        ServiceWebSocketTest.Client ws = new ServiceWebSocketTest.Client();
        // The WebSocket client connects before the insert so that the notification sent on commit
        // reaches its message queue.
        Session session = ContainerProvider.getWebSocketContainer().connectToServer(ws, URI.create("ws://127.0.0.1:" + port + "/satellitews"));
        HttpObjClient client = new HttpObjClient();
        client.login(null, url(), 1, "admin", "secret", "test");
        EmployeeContract contract = new EmployeeContract();
        contract.setTenantNo(5);

        assertEquals(5, ((EmployeeContract) client.execute(url(), new TInsert(contract))).getTenantNo());
        String m;
        // Messages other than revenue_changed are skipped. If none arrives within 30 seconds, poll
        // gives null, which ends the loop and fails the assertion below.
        while ((m = ws.messages.poll(30, TimeUnit.SECONDS)) != null && !m.equals("{\"notify\": \"revenue_changed\"}")) {
        }
        session.close();
        assertEquals("{\"notify\": \"revenue_changed\"}", m);
        // Inserting the same contract again is refused, and the count below shows it left no
        // second row for tenant 5.
        assertThrows(TransactException.class, () -> client.execute(url(), new TInsert(contract)));
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + data.resolve("posdb")); Statement st = c.createStatement();
                ResultSet r = st.executeQuery("SELECT COUNT(*) FROM employee_contracts WHERE tenant_no = 5")) {
            assertTrue(r.next());
            assertEquals(1, r.getInt(1));
        }
    }

    @Test
    void requestsWithoutLoginAreRefused() throws Exception {
        // Wrong credentials throw at login with the message loginFailed. A client that never
        // logged in gets noSession on its first transaction.
        assertEquals("loginFailed", assertThrows(TransactException.class, () -> new HttpObjClient().login(null, url(), 1, "admin", "wrong", "test")).getMessage());
        assertEquals("noSession", assertThrows(TransactException.class, () -> new HttpObjClient().execute(url(), new TRead())).getMessage());
    }
}
