/*
 * Logs in through each authenticate parameter form the service accepts and checks that the
 * returned session hash opens a JSON transaction. Wrong credentials, and missing or unknown
 * hashes, are turned away. Each test goes through login, whose string answer is either a session
 * hash or the -err marker.
 */
package net.mibetix.pos.satellite.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Logins in each authenticate form and the session check of JSON transactions. */
class ServiceLoginTest extends ServiceTestBase {

    static final String TSE_STATUS = "transaction=net.ixvavel.pos.transactions.GetTseStatus";

    @BeforeAll
    static void start() throws Exception {
        startService(365);
    }

    /** A session of the login is accepted by a transaction that requires one. */
    static void assertSession(String hash) throws Exception {
        // A session hash has 32 characters. Passing the hash as the message shows the error answer
        // when login returned one instead.
        assertEquals(32, hash.length(), hash);
        // GetTseStatus serves as the probe because it needs a session: a valid one yields a data
        // object that starts with the serial number.
        assertTrue(post(TSE_STATUS, "{\"sessionHash\":\"" + hash + "\"}").startsWith("{\"data\":{\"serialNumber\""));
    }

    @Test
    void userAndPassword() throws Exception {
        assertSession(login("userName=admin&password=secret"));
    }

    @Test
    void userPasswordTerminalAndDrawer() throws Exception {
        assertSession(login("userName=admin&password=secret&terminalCd=T1&drawerNo=2"));
    }

    @Test
    void employeeIdAndPin() throws Exception {
        assertSession(login("id=7&pin=1234&terminalCd=T1&drawerNo=2"));
    }

    @Test
    void wrongPasswordOrPinIsRefused() throws Exception {
        assertEquals("-err", login("userName=admin&password=wrong"));
        assertEquals("-err", login("userName=admin&password=wrong&terminalCd=T1&drawerNo=2"));
        assertEquals("-err", login("id=7&pin=9999"));
    }

    @Test
    void transactionWithoutSessionAnswersNoSession() throws Exception {
        assertEquals("-noSession", post(TSE_STATUS, "{}"));
        assertEquals("-noSession", post(TSE_STATUS, "{\"sessionHash\":\"unknown\"}"));
    }
}
