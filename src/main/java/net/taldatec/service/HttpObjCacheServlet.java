package net.taldatec.service;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import de.taldatec.db.task.AbstractBackupByXMLStructureTask;
import net.taldatec.logging.ILog;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.ICrsConsumer;
import net.taldatec.transaction.ICrsProvider;
import net.taldatec.transaction.IMultiDBTransaction;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.transaction.XMLData;

/**
 * Servlet base with the service's settings, cache and database, the object protocol and the
 * XML structure backups.
 * <p>
 * Settings are the servlet's init parameters, then the context parameters. A data source name
 * is looked up as {@code java:comp/env/<name>}.
 * <p>
 * Object protocol (Java serialization, content type {@value #OBJECT_CONTENT_TYPE}):
 * <ul>
 * <li>{@code POST ?cmd=objLogin} with the form fields userType, userName, password, computerName:
 * answers the LoginInfo (its sessionId names the login) or a TransactException;</li>
 * <li>{@code POST ?objSession=<sessionId>} with a serialized Transaction as body: runs it as agent
 * and answers its result or the TransactException;</li>
 * <li>{@code POST ?cmd=objLogout&objSession=<sessionId>} ends the login.</li>
 * </ul>
 * A request with an XML content type goes to processXMLRequest. The servlet's log is the log
 * that agent transactions get.
 */
public abstract class HttpObjCacheServlet extends HttpServlet implements ILog {

    private static final long serialVersionUID = 1L;

    public static final String OBJECT_CONTENT_TYPE = "application/x-java-serialized-object";

    private String name;
    private Cache cache;
    private final Map<String, LoginInfo> objSessions = new ConcurrentHashMap<String, LoginInfo>();

    public HttpObjCacheServlet() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {
            this.cache = this.createCache();
        }
        catch (TransactException ex) {
            throw new ServletException(ex);
        }
    }

    protected Cache createCache() throws TransactException {
        return new Cache();
    }

    public Cache getCache() {
        return this.cache;
    }

    public String getProperty(String name) {
        String value = this.getInitParameter(name);
        return value != null ? value : this.getServletContext().getInitParameter(name);
    }

    public String getProperty(String name, String def) {
        String value = this.getProperty(name);
        return value != null ? value : def;
    }

    /** The setting as int; def when it is missing or no number. */
    public int getIntProperty(String name, int def) {
        try {
            return Integer.parseInt(this.getProperty(name).trim());
        }
        catch (Exception ex) {
            return def;
        }
    }

    public Connection getConnection(String dataSourceName) throws NamingException, SQLException {
        DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/" + dataSourceName);
        return ds.getConnection();
    }

    public void closeConnection(Connection c) {
        try {
            if (c != null) {
                c.close();
            }
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    public void close(ResultSet r) {
        try {
            if (r != null) {
                r.close();
            }
        }
        catch (SQLException ex) {
        }
    }

    public void close(Statement s) {
        try {
            if (s != null) {
                s.close();
            }
        }
        catch (SQLException ex) {
        }
    }

    /**
     * Runs t on a connection of the service's data source as one SQL transaction (executeSQL2 for
     * an IMultiDBTransaction, with no second database) and then hands it to transactionExecuted
     * unless its notify flag is off. A TransactException of t comes back unchanged.
     */
    public Serializable executeAgent(Transaction t) throws TransactException {
        if (t instanceof ICrsConsumer && this instanceof ICrsProvider) {
            ((ICrsConsumer) t).setCrsProvider((ICrsProvider) this);
        }
        Connection c = null;
        Serializable result;
        try {
            c = this.getConnection(this.getProperty("datasource-name"));
            c.setAutoCommit(false);
            if (t instanceof IMultiDBTransaction) {
                result = ((IMultiDBTransaction) t).executeSQL2(c, null, this.cache, this);
            }
            else {
                result = t.executeSQL(c, this.cache);
            }
            c.commit();
        }
        catch (TransactException | RuntimeException ex) {
            rollback(c);
            throw ex;
        }
        catch (SQLException | NamingException ex) {
            rollback(c);
            throw new TransactException(ex);
        }
        finally {
            this.closeConnection(c);
        }
        if (t.isNotify()) {
            this.transactionExecuted(t);
        }
        return result;
    }

    private static void rollback(Connection c) {
        try {
            if (c != null) {
                c.rollback();
            }
        }
        catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /** Called after an agent transaction with its notify flag on has been committed. */
    protected void transactionExecuted(Transaction t) {
    }

    /** The object-protocol login; null refuses it. */
    protected LoginInfo authenticate(Integer userType, String userName, String password, String computerName) throws TransactException {
        return null;
    }

    /**
     * Answers an object-protocol or XML request; false when the request is neither.
     */
    public boolean serviceXMLRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String contentType = request.getContentType() == null ? "" : request.getContentType();
        String cmd = request.getParameter("cmd");
        if ("objLogin".equals(cmd) || "objLogout".equals(cmd) || contentType.startsWith(OBJECT_CONTENT_TYPE)) {
            Object answer;
            try {
                answer = this.serviceObjectRequest(cmd, request);
            }
            catch (TransactException ex) {
                answer = ex;
            }
            catch (ClassNotFoundException | ClassCastException ex) {
                answer = new TransactException(ex);
            }
            response.setContentType(OBJECT_CONTENT_TYPE);
            ObjectOutputStream out = new ObjectOutputStream(response.getOutputStream());
            out.writeObject(answer);
            out.flush();
            return true;
        }
        if (contentType.startsWith("text/xml") || contentType.startsWith("application/xml")) {
            this.processXMLRequest(request, new XMLData(), response);
            return true;
        }
        return false;
    }

    private Object serviceObjectRequest(String cmd, HttpServletRequest request) throws TransactException, IOException, ClassNotFoundException {
        if ("objLogin".equals(cmd)) {
            Integer userType = null;
            try {
                userType = Integer.valueOf(request.getParameter("userType"));
            }
            catch (NumberFormatException ex) {
            }
            String userName = request.getParameter("userName");
            String password = request.getParameter("password");
            LoginInfo login = userName == null || password == null ? null : this.authenticate(userType, userName, password, request.getParameter("computerName"));
            if (login == null) {
                throw new TransactException(20, "loginFailed");
            }
            login.setSessionId(newSessionHash());
            this.objSessions.put(login.getSessionId(), login);
            return login;
        }
        String sessionId = request.getParameter("objSession");
        if (sessionId == null || !this.objSessions.containsKey(sessionId)) {
            throw new TransactException(20, "noSession");
        }
        if ("objLogout".equals(cmd)) {
            this.objSessions.remove(sessionId);
            return Boolean.TRUE;
        }
        ObjectInputStream in = new ObjectInputStream(request.getInputStream());
        return this.executeAgent((Transaction) in.readObject());
    }

    /** A new random session id (32 hex digits). */
    protected static String newSessionHash() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    protected void processXMLRequest(HttpServletRequest request, XMLData xmlData, HttpServletResponse response) throws IOException {
    }

    public abstract ImmediateBackupByXMLStructureTask createImmediateBackupByXMLStructureTask(PrintWriter w, String fileName);

    /**
     * Runs the XML structure backup now into backup-dir/fileName.jar, reporting to w.
     */
    public void backupDatabase(PrintWriter w, String fileName) throws IOException, ServletException {
        try {
            this.createImmediateBackupByXMLStructureTask(w, fileName).execute();
        }
        catch (IOException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new ServletException(ex);
        }
    }

    /**
     * The scheduled XML structure backup: backup-dir/yyyy-MM/&lt;time&gt;.jar, logged to stderr.
     */
    public abstract class BackupByXMLStructureTask extends AbstractBackupByXMLStructureTask {

        private final Date date = new Date();

        public BackupByXMLStructureTask() {
            super();
        }

        @Override
        protected PrintWriter getPrintWriter() {
            return new PrintWriter(new OutputStreamWriter(System.err));
        }

        @Override
        protected void closePrintWriter(PrintWriter w) {
            w.flush();
        }

        @Override
        protected Connection getConnection() throws Exception {
            return HttpObjCacheServlet.this.getConnection(HttpObjCacheServlet.this.getProperty("datasource-name"));
        }

        @Override
        protected void closeConnection(Connection c) {
            HttpObjCacheServlet.this.closeConnection(c);
        }

        @Override
        protected String getBackupDir() {
            return HttpObjCacheServlet.this.getProperty("backup-dir") + "/" + new SimpleDateFormat("yyyy-MM").format(this.date);
        }

        @Override
        protected String getFileName() {
            return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(this.date);
        }
    }

    /**
     * The backup that a request asks for: backup-dir/&lt;fileName&gt;.jar, reported to the writer
     * of the request.
     */
    public abstract class ImmediateBackupByXMLStructureTask extends BackupByXMLStructureTask {

        private final PrintWriter w;
        private final String fileName;

        public ImmediateBackupByXMLStructureTask(PrintWriter w, String fileName) {
            this.w = w;
            this.fileName = fileName;
        }

        @Override
        protected PrintWriter getPrintWriter() {
            return this.w;
        }

        @Override
        protected String getBackupDir() {
            return HttpObjCacheServlet.this.getProperty("backup-dir");
        }

        @Override
        protected String getFileName() {
            return this.fileName;
        }
    }
}
