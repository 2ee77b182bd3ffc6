/*
 * Exports the stored JWS compact signatures of one tenant's POS sales invoices into a JSON file,
 * optionally limited to a date range. As a transaction, execute takes tenant and POS code from the
 * responder's properties. It lets the responder run this object as an agent, which reaches
 * executeSQL and then getSalesInvs, writes the result under the backup directory and replies with
 * a short text. main runs the same query and write outside the server over its own database
 * connection. from and to must be set before the query runs; execute overwrites tenantNo and
 * posCd.
 */
package net.ixvavel.pos.transactions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.rl.obj.json.transaction.IJsonTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.mibetix.pos.beans.CertificateJWSKompacts;

public class IssueExport extends TRead implements IJsonTransaction {

    private static final long serialVersionUID = 1L;

    private String sessionHash;

    private Integer tenantNo;
    private String posCd;

    /**
     * Optional bounds of the export; a null bound adds no condition to the query.
     */
    private Date to;
    private Date from;

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public String getPosCd() {
        return posCd;
    }
    public void setPosCd(String posCd) {
        this.posCd = posCd;
    }
    public Integer getTenantNo() {
        return tenantNo;
    }
    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }
    public IssueExport() {
        super.setClient(false);
    }

    @Override
    public boolean requiresSession() {
        return true;
    }

    @Override
    public String getSessionHash() {
        return this.sessionHash;
    }

    @Override
    public void setSessionHash(String sessionHash) {
        this.sessionHash = sessionHash;
    }


    /**
     * M A I N
     */
    public static void main(String[] args) {

        SimpleDateFormat sdfFileNm = new SimpleDateFormat("yyyyMMdd");

        Integer tenantNo =59;
        String posCd="P1";

        // Calendar.set changes only year, month and day, so both bounds keep the current time of
        // day. The query still extends the upper bound by one day.
        Calendar cal = Calendar.getInstance();
        cal.set(2025, Calendar.DECEMBER, 1);
        Date fromTs = cal.getTime();
        cal.set(2025, Calendar.DECEMBER, 20);
        Date toTs = cal.getTime();

        IssueExport doDepExport = new IssueExport();

        doDepExport.setTenantNo(tenantNo);
        doDepExport.setPosCd(posCd);
        doDepExport.setFrom(fromTs);
        doDepExport.setTo(toTs);


        // These flags switch the database host, and for local also the database name, before
        // connecting.
        boolean local = false;
        boolean planet11 = false;
        String dbName = "db_pos_planet_production_" + tenantNo;
        String dbIp = "10.8.9.25";
        if (planet11) {
            dbIp = "10.8.9.181";
        }

        if (local) {
            dbName = "db_pos_planet";
            dbIp = "127.0.0.1";
        }

        //
        // executeSQL
        LinkedHashMap<String, CertificateJWSKompacts> certListe = null;

        Connection c = null;

        try {

            // executeSQL is called directly with a null cache, without the responder used in
            // execute; any failure leaves certListe null.
            c = doDepExport.connectDB(dbIp, dbName);

            // SQL Server
            certListe = (LinkedHashMap<String, CertificateJWSKompacts>) doDepExport.executeSQL(c, null);

        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (c!=null) {
                try {c.close();}catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }

        File newDir = new File("C:\\Users\\exportuser\\Desktop\\export\\JWS");
        newDir.mkdirs();

        // The name has the form jws_<tenant>_<pos>_<fromDay>-<toDay>.json, each day as yyyyMMdd,
        // so a rerun for the same range overwrites the earlier file.
        String fileName = "jws_" + tenantNo + "_" + posCd + "_" + sdfFileNm.format(fromTs) + "-" + sdfFileNm.format(toTs) + ".json";

        System.out.println("Create File: " + fileName);

        File file = new File(newDir, fileName);

        FileOutputStream fos = null;

        try {

            fos = new FileOutputStream(file);
            doDepExport.writeToOutput(fos, certListe);

        }catch(Exception ex) {
            ex.printStackTrace();
        }finally {

            if (fos != null) {
                try {fos.close();} catch (IOException e) {
                    // ignore
                }
                fos = null;
            }
        }

    }

    /**
     * Execute
     */
    @Override
    public void execute(Session session, IResponder response) throws Exception {

        // Both values come from the responder's configuration rather than from this object,
        // replacing whatever was set; a missing tenant number becomes 0.
        tenantNo = response.getIntProperty("tenant-no", 0);
        posCd = response.getProperty("pos-cd");

        System.err.println("IssueExport ");
        System.err.println("from " + from);
        System.err.println("to " + to);


        // The responder runs this object as an agent, which leads to executeSQL and returns the
        // map built by getSalesInvs.
        LinkedHashMap<String, CertificateJWSKompacts> certListe = (LinkedHashMap<String, CertificateJWSKompacts>) response.executeAgent(this);

        String path= response.getProperty("backup-dir", "");

        // A separator is appended when missing, so an empty backup-dir gives a path starting at
        // the file-system root, e.g. /JWS on Unix.
        if(!path.endsWith(File.separator)) path = path + File.separator;
        String subDir= "JWS";

        // The current time in milliseconds keeps repeated exports for the same tenant and POS from
        // overwriting each other.
        String exportFileNm = "jws_" + tenantNo + "_" + posCd + "_" + new Date().getTime() + ".json";

        File newDir = new File(path + subDir);
        newDir.mkdirs();

        File file = new File(newDir, exportFileNm);

        FileOutputStream fos = null;
        // The reply stream is opened before the file is written, so a failure can still send an
        // error text before the exception is rethrown.
        OutputStream o = response.getResponseStream("application/text");

        try {

            fos = new FileOutputStream(file);

            writeToOutput(fos, certListe);

            o.write("export done".getBytes());
            o.flush();

        }catch(Exception ex) {

            o.write("export had an error".getBytes());
            o.flush();

            ex.printStackTrace();
            throw ex;
        }finally {

            if (fos != null) {
                try {fos.close();} catch (IOException e) {
                    // ignore
                }
                fos = null;
            }
        }
    }

    /**
     * Writes {"Belege-Gruppe": [ ... ]} with one object per map entry in insertion order, putting
     * a comma and CRLF before every entry after the first. Closing the BufferedWriter also closes
     * fos.
     */
    private void writeToOutput(FileOutputStream fos, LinkedHashMap<String, CertificateJWSKompacts> certListe) throws IOException {
        BufferedWriter out = null;

        try {

            out = new BufferedWriter(new OutputStreamWriter(fos));
            out.write("{ \"Belege-Gruppe\": [\r\n");

            String sep = "";
            for (String key : certListe.keySet()) {
                out.write(sep);
                generateJsonforBelegElement(certListe.get(key), out);
                sep = ",\r\n";

                out.flush();
            }

            out.write("]\r\n}\r\n");

            out.flush();

        } finally {

            if (out != null) {
                try {out.close();} catch (IOException e) {
                    // ignore
                }
                out = null;
            }
        }

    }

    /**
     * execute SQL
     */
    @Override
    public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {

        return getSalesInvs(connection, cache);
    }

    /**
     * execute Cache
     */
    @Override
    public Serializable executeCache(Cache cache) throws TransactException {
        return null;
    }

    /**
     *
     * @return Liste aller Sales Invs
     */
    private LinkedHashMap<String, CertificateJWSKompacts> getSalesInvs(Connection connection, Cache cache) throws TransactException {

        LinkedHashMap<String, CertificateJWSKompacts> certListe = new LinkedHashMap<String, CertificateJWSKompacts>();
        PreparedStatement ps = null;
        ResultSet r = null;
        try {
            String sql = " select  si.sales_inv_id,si.jws_signature ";

            sql += " FROM  sales_invs si ";
            sql += " WHERE si.tenant_no=? ";
            sql += "   AND si.pos_cd=? ";

            if (from != null) {
                sql += " and si.sales_inv_ts >= ? ";
            }

            if (to != null) {
                // The JDBC escape function moves the upper bound one day later, e.g. to = the 20th
                // at 14:00 includes invoices up to the 21st at 14:00.
                sql += " and si.sales_inv_ts <= {fn TIMESTAMPADD(SQL_TSI_DAY, 1, ?)} ";
            }

            sql += " order BY si.sales_inv_id ASC ";

            ps = connection.prepareStatement(sql);

            // qp must follow the order in which the optional conditions were appended; binding
            // from or to without its condition would shift every later index.
            int qp = 1;
            ps.setInt(qp++, this.tenantNo);
            ps.setString(qp++, this.posCd);

            if (from != null) {
                ps.setTimestamp(qp++, new java.sql.Timestamp(from.getTime()));
            }

            if (to != null) {
                ps.setTimestamp(qp++, new java.sql.Timestamp(to.getTime()));
            }
            r = ps.executeQuery();

            CertificateJWSKompacts bElem = null;
            int cnt = 0;
            String jws_kompakt = null;

            while (r.next()) {

                // The element is created on the first row only, so every signature lands in one
                // element under key "0". The map therefore has one entry when any row exists and
                // stays empty otherwise.
                if(bElem==null) {
                    bElem = new CertificateJWSKompacts();
                    certListe.put(String.valueOf(cnt++), bElem);
                }

                // Signaturendaten bereits in jws Format
                jws_kompakt = r.getString(2);
                // Rows with a null or blank signature are skipped; the others are keyed by
                // sales_inv_id and arrive in ascending id order.
                if (jws_kompakt != null && !jws_kompakt.trim().isEmpty()) bElem.addJwsCompact(new Integer(r.getInt(1)), jws_kompakt );

            }

            return certListe;
        }catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including one while binding, is printed and wrapped in a
            // TransactException. The finally block still closes the result set and the statement.
            throw new TransactException(14, ex);
        }finally {
            close(r);
            close(ps);
        }

    }

    /**
     * Errors on closing are ignored, so cleanup in a finally block cannot replace the original
     * exception.
     */
    protected void close(PreparedStatement ps) {
        if (ps != null) {
            try {ps.close();} catch (SQLException e) {
                // ignore
            }
        }
    }

    protected void close(ResultSet r) {
        if (r != null) {
            try {r.close();} catch (SQLException e) {
                // ignore
            }
        }
    }

    /**
     * Writes one group object: an empty certificate string, an empty authority list, then each
     * compact signature as a quoted string, separated by commas. A null signature list gives an
     * empty array.
     */
    private void generateJsonforBelegElement(CertificateJWSKompacts belegElement, BufferedWriter out) throws IOException {


        // Header Signaturzertifikat
        out.write("{\"Signaturzertifkat\": \"\",\r\n");
        out.write("\"Zertifizierungsstellen\": [],\r\n");
        out.write("\"Belege-kompakt\": [\r\n");

        String sep = "";
        if(belegElement.getJwsCompactList()!=null) {
            for(Integer key :belegElement.getJwsCompactList().keySet()) {
                out.write(sep);
                out.write("\"" + belegElement.getJwsCompactList().get(key) + "\"\r\n");
                sep=",";
                out.flush();
            }
        }

        out.write("]\r\n");
        out.write("}\r\n");

    }


    /**
     * Opens a SQL Server connection on port 1433 to the named database through getConnection.
     */
    public Connection connectDB(String dbIp, String dbName) throws Exception {
        return getConnection("com.microsoft.sqlserver.jdbc.SQLServerDriver", "jdbc:sqlserver://" + dbIp + ";portNumber=1433;databaseName=" + dbName, "sa", "<db-password>");
    }

    /**
     * dbIp is not used; the embedded Derby database is opened by name and created if it does not
     * exist.
     */
    public Connection connectDBDerby(String dbIp, String dbName) throws Exception {
        return getConnection("org.apache.derby.jdbc.EmbeddedDriver",
                "jdbc:derby:" + dbName + ";create=true",
                "",
                ""
                );
    }
    public Connection getConnection(String driver, String url, String uid, String pwd) throws SQLException,
    ClassNotFoundException {
        // Loading the driver class registers it with DriverManager for drivers that need explicit
        // loading.
        Class.forName(driver);
        Connection connection = DriverManager.getConnection(url, uid, pwd);
        // Auto-commit is off, so any writes on this connection would need an explicit commit; the
        // queries here only read.
        connection.setAutoCommit(false);
        return connection;
    }


}
