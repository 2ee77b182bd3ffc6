package de.mibetix.reportsnew;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Closes JDBC resources in finally blocks: null is allowed and a failure to close is ignored.
 */
public class SqlUtils {

    public static void close(ResultSet r) {
        try {
            if (r != null) {
                r.close();
            }
        } catch (SQLException e) {
        }
    }

    public static void close(Statement s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (SQLException e) {
        }
    }
}
