/*
 * Starts the service once for the class with a TseStub whose certificate runs 365 days, then
 * checks the service's TSE answers against that stub's own serial, certificate and key pair. The
 * stub sits in the shared static tse, and tseValidFor replaces it on the port the service was
 * given through pos.tse.port, so the running service reaches the new stub without a restart. The
 * expiry test swaps stubs in turn and ends with a fresh 365-day one, so the other tests, which
 * share the one service, find the state the start left. The pos_tse check polls because the row
 * only appears once the service has written it.
 */
package net.mibetix.pos.satellite.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.tse.TseStub;

/** The TSE jobs against the TSE/trust stand-in: status, security device check, status in pos_tse. */
class ServiceTseTest extends ServiceTestBase {

    @BeforeAll
    static void start() throws Exception {
        // 365 days lies outside the ninety-day window, so right after start the device check gives
        // no expirationDate.
        startService(365);
    }

    /** Replaces the stand-in by one whose certificate ends in validDays, on the same port. */
    static void tseValidFor(int validDays) throws Exception {
        // The old stub is stopped first to free the port the new one binds.
        tse.stop();
        tse = new TseStub(Integer.parseInt(System.getProperty("pos.tse.port")), validDays);
    }

    static JsonObject checkSecurityDevice() throws Exception {
        return JsonParser.parseString(get("cmd=checkSecurityDevice")).getAsJsonObject();
    }

    @Test
    void tseStatusHasSerialInHexAndCertificateInStandardBase64() throws Exception {
        // admin/secret is the user that startService inserts.
        String hash = login("userName=admin&password=secret");
        JsonObject data = JsonParser.parseString(post("transaction=net.ixvavel.pos.transactions.GetTseStatus", "{\"sessionHash\":\"" + hash + "\"}"))
                .getAsJsonObject().getAsJsonObject("data");
        // The status answer gives the serial as hex of the stub's raw bytes.
        assertEquals(Hex.encodeHexString(tse.serial), data.get("serialNumber").getAsString());
        // Standard Base64 with padding here, unlike the URL-safe form used as the pos_tse key.
        assertEquals(Base64.getEncoder().encodeToString(tse.certificate.getEncoded()), data.get("certificate").getAsString());
    }

    @Test
    void securityDeviceReportsExpiryWithinNinetyDaysAndExpired() throws Exception {
        tseValidFor(365);
        JsonObject r = checkSecurityDevice();
        assertTrue(r.get("isValid").getAsBoolean());
        assertNull(r.get("expirationDate"));

        // 30 days falls inside the window, so an expirationDate in UTC (ending in Z) appears, but
        // no expired flag yet.
        tseValidFor(30);
        r = checkSecurityDevice();
        assertTrue(r.get("isValid").getAsBoolean());
        assertTrue(r.get("expirationDate").getAsString().endsWith("Z"));
        assertNull(r.get("expired"));

        // -1 gives a certificate that has already ended: the device still counts as valid but is
        // marked expired.
        tseValidFor(-1);
        r = checkSecurityDevice();
        assertTrue(r.get("isValid").getAsBoolean());
        assertTrue(r.get("expired").getAsBoolean());

        // With nothing answering on the port, isValid turns false; the 365-day stub is then put
        // back for the other tests.
        tse.stop();
        assertFalse(checkSecurityDevice().get("isValid").getAsBoolean());
        tseValidFor(365);
    }

    @Test
    void storeTseDataToDbWritesTheStatusIntoPosTse() throws Exception {
        String serial = Base64.getUrlEncoder().withoutPadding().encodeToString(tse.serial);
        try (Connection c = DriverManager.getConnection("jdbc:derby:" + data.resolve("posdb"));
                PreparedStatement ps = c.prepareStatement("SELECT tenant_no, pos_cd, public_key, certificate_expiration_date FROM pos_tse WHERE serial_number = ?")) {
            ps.setString(1, serial);
            // 600 tries at 100 ms each give the service about 60 s to write the row.
            for (int i = 0; i < 600; i++) {
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        assertEquals(1, rs.getInt(1));
                        assertEquals("P1", rs.getString(2));
                        assertEquals(Base64.getEncoder().encodeToString(tse.keyPair.getPublic().getEncoded()), rs.getString(3));
                        // Both sides are cut to whole seconds, so milliseconds lost in the stored
                        // timestamp do not fail the check.
                        assertEquals(tse.certificate.getNotAfter().getTime() / 1000, rs.getTimestamp(4).getTime() / 1000);
                        return;
                    }
                }
                Thread.sleep(100);
            }
        }
        throw new AssertionError("no pos_tse row for " + serial);
    }
}
