/*
 * Answers a session-bound request with the TSE status that the responder itself supplies, after
 * re-encoding two of its fields for the client. The responder is asked only when it implements
 * ITseStatusProvider. Otherwise, or when loading fails, an empty JSResult is still sent.
 */
package net.ixvavel.pos.transactions;

import java.sql.Connection;
import java.util.Base64;

import net.rl.obj.json.beans.TseStatus;
import net.rl.obj.json.transaction.AbstractJsonSqlTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.ITseStatusProvider;
import net.rl.obj.json.transaction.Session;
import net.ixvavel.common.beans.JSResult;

import org.apache.commons.codec.binary.Hex;

public class GetTseStatus extends AbstractJsonSqlTransaction {
    private static final long serialVersionUID = 1L;
    private String sessionHash;

    @Override
    public boolean requiresSession() {
        return true;
    }

    @Override
    public void executeSql(Session session, IResponder response, Connection c) throws Exception {
        JSResult jsResult = new JSResult();
        if (response instanceof ITseStatusProvider) {
            try {
                TseStatus tseStatus = ((ITseStatusProvider)response).loadTseStatus();
                if (tseStatus != null) {
                    if (tseStatus.getSerialNumber() != null) {
                        try {
                            // URL-safe Base64 is turned into hex, e.g. "AQI" decodes to the bytes
                            // 01 02 and is stored as "0102". If decoding fails, the value stays as
                            // it was.
                            tseStatus.setSerialNumber(Hex.encodeHexString(Base64.getUrlDecoder().decode(tseStatus.getSerialNumber().getBytes())));
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (tseStatus.getCertificate() != null) {
                        try {
                            // Only the alphabet changes: URL-safe "-_8" becomes standard "+/8=",
                            // with the padding added.
                            tseStatus.setCertificate(Base64.getEncoder().encodeToString(Base64.getUrlDecoder().decode(tseStatus.getCertificate().getBytes())));
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    jsResult.setData(tseStatus);
                }
            }
            catch (Exception ex) {
                // ignore
            }
        }
        response.respond(jsResult);
    }

    @Override
    public String getSessionHash() {
        return sessionHash;
    }

    @Override
    public void setSessionHash(String sessionHash) {
        this.sessionHash = sessionHash;
    }

}
