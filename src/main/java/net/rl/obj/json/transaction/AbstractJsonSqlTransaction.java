package net.rl.obj.json.transaction;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * A JSON transaction that works on one database connection of the service. The connection runs
 * as one SQL transaction: when autocommit is off it is committed after executeSql and rolled back
 * when executeSql throws.
 */
public abstract class AbstractJsonSqlTransaction implements IJsonTransaction {

    private static final long serialVersionUID = 1L;

    public AbstractJsonSqlTransaction() {
    }

    public abstract void executeSql(Session session, IResponder response, Connection c) throws Exception;

    @Override
    public void execute(Session session, IResponder response) throws Exception {
        Connection c = response.openConnection();
        try {
            this.executeSql(session, response, c);
            if (!c.isClosed() && !c.getAutoCommit()) {
                c.commit();
            }
        }
        catch (Exception ex) {
            try {
                if (!c.isClosed() && !c.getAutoCommit()) {
                    c.rollback();
                }
            }
            catch (Exception rollbackEx) {
            }
            throw ex;
        }
        finally {
            response.closeConnection(c);
        }
    }

    protected void close(ResultSet r) {
        try {
            if (r != null) {
                r.close();
            }
        }
        catch (Exception ex) {
        }
    }

    protected void close(Statement s) {
        try {
            if (s != null) {
                s.close();
            }
        }
        catch (Exception ex) {
        }
    }

}
