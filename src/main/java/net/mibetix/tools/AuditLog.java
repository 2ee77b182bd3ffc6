package net.mibetix.tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import net.rl.obj.json.transaction.Session;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;

/**
 * The audit trail (audit_logs): who did what to which object, written on the caller's connection
 * so that it belongs to the caller's database transaction.
 */
public final class AuditLog {

    private AuditLog() {
    }

    /**
     * Writes one entry with the next id of the tenant: the object (type and key), the action and a
     * text, at the till's drawer and session (0 outside one), by the session's user and employee.
     */
    public static void writeAuditLog(Session session, Cache cache, Connection c, int tenantNo, String posCd, int drawerNo, int posSessionId,
            String objectType, String objectKey, String action, String text) throws TransactException {
        try (PreparedStatement max = c.prepareStatement("SELECT COALESCE(MAX(audit_log_id), 0) + 1 FROM audit_logs WHERE tenant_no = ?");
                PreparedStatement ps = c.prepareStatement("INSERT INTO audit_logs (tenant_no, audit_log_id, pos_cd, audit_ts, drawer_no, pos_session_id,"
                        + " user_nm, employee_no, object_type, object_key, audit_action, audit_text) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            max.setInt(1, tenantNo);
            long id;
            try (ResultSet r = max.executeQuery()) {
                r.next();
                id = r.getLong(1);
            }
            Object[] values = { tenantNo, id, posCd, new Timestamp(System.currentTimeMillis()), drawerNo, posSessionId,
                    session == null ? null : session.getUserNm(), session == null ? null : session.getEmployeeNo(), objectType, objectKey, action, text };
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        } catch (SQLException ex) {
            throw new TransactException(14, ex);
        }
    }
}
