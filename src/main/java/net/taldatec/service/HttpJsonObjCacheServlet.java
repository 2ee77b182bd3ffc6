/*
 * Turns HTTP requests into JSON logins and JSON transactions on top of the object servlet. service
 * picks login or execute from the query. login stores the authenticated Session in a map under a
 * new hash. execute looks up a transaction's hash before running it with a responder that the
 * subclass builds. That responder writes answers to the HTTP response and hands everything else
 * back to the servlet, while executed transactions are passed on to the registered listeners.
 */
package net.taldatec.service;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.text.Format;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.websocket.CloseReason;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.apache.commons.io.IOUtils;

import net.rl.obj.json.transaction.IJsonTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.taldatec.rest.client.GsonUTCDateAdapter;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * Servlet base of the JSON protocol, its sessions and the WebSocket clients.
 * <ul>
 * <li>{@code POST ?cmd=login} with the form fields userName, password [terminalCd, drawerNo]
 * [id, pin] logs in through the matching authenticate and answers {"sessionHash":"..."}, or
 * -err;</li>
 * <li>{@code POST ?transaction=<class name>} with the transaction as JSON body (dates
 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC) runs an IJsonTransaction with the Session of its
 * sessionHash; it answers -noSession when it requires a session that is not logged in, -err when
 * it cannot be run.</li>
 * </ul>
 * WebSocket clients are held by the WSManager in wsManager; it is static because the container
 * makes its own endpoint instances, which reach the manager that init created.
 */
public abstract class HttpJsonObjCacheServlet extends HttpObjCacheServlet {

    private static final long serialVersionUID = 1L;

    /** A format a transaction keeps for itself (e.g. a SimpleDateFormat field) is no JSON field. */
    protected static final Gson JSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
            .setExclusionStrategies(new ExclusionStrategy() {
                // Matched on the declared type, so a field declared as Object that holds a Format
                // is still written. The rule applies both when writing answers and when reading
                // request bodies.
                public boolean shouldSkipField(FieldAttributes f) {
                    return Format.class.isAssignableFrom(f.getDeclaredClass());
                }

                // No class is skipped as a whole; only the field rule applies.
                public boolean shouldSkipClass(Class<?> c) {
                    return false;
                }
            }).create();

    /**
     * Null until something assigns it, so code that reaches it earlier gets null.
     */
    protected static WSManager wsManager = null;

    /**
     * Maps each issued hash to its Session. ConcurrentHashMap lets parallel requests log in and
     * look up without locking the servlet.
     */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /**
     * Iteration works on a snapshot, so a listener added or removed during dispatch does not
     * disturb it. A listener added twice is called twice.
     */
    private final List<ITransactionListener> transactionListeners = new CopyOnWriteArrayList<ITransactionListener>();

    public HttpJsonObjCacheServlet() {
    }

    public void addTransactionListener(ITransactionListener l) {
        this.transactionListeners.add(l);
    }

    public void removeTransactionListener(ITransactionListener l) {
        this.transactionListeners.remove(l);
    }

    @Override
    protected void transactionExecuted(Transaction t) {
        // Listeners are called in the order they were added, on the reporting thread. An exception
        // from one skips the rest and propagates to the caller.
        for (ITransactionListener l : this.transactionListeners) {
            l.transactionExecuted(t);
        }
    }

    /** The WebSocket message that tells clients of o; null sends none. */
    public String createWSMessage(Serializable o) {
        // This is the base answer for every transaction, so WSManager sends nothing until a
        // subclass overrides it.
        return null;
    }

    /**
     * Called once in each service call, so every request gets its own responder bound to its own
     * response.
     */
    public abstract AbstractHttpObjJsonServletResponder getServletResponder(HttpServletResponse response);

    /**
     * Each authenticate variant answers null here, which login turns into -err. A subclass
     * overrides the variants its clients use.
     */
    protected Session authenticate(String userName, String password) throws Exception {
        return null;
    }

    protected Session authenticate(String userName, String password, String terminalCd, Integer drawerNo) throws Exception {
        return null;
    }

    /**
     * login chooses this variant whenever both id and pin are present, even when terminalCd and
     * drawerNo are missing.
     */
    protected Session authenticate(String userName, String password, Integer employeeNo, String pin, String terminalCd, Integer drawerNo) throws Exception {
        return null;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Built before the try, so that the catch can still answer -err through it.
        AbstractHttpObjJsonServletResponder responder = this.getServletResponder(response);
        // Read before the try, so that the log line in the catch can name the transaction.
        String transaction = request.getParameter("transaction");
        try {
            // cmd=login wins even when a transaction parameter is also given.
            if ("login".equals(request.getParameter("cmd"))) {
                this.login(request, responder);
            }
            else if (transaction != null) {
                this.execute(transaction, request, responder);
            }
            else {
                responder.respond("-err");
            }
        }
        catch (Exception ex) {
            // Names the transaction class, or the whole query string when there is none.
            this.log("JSON request failed: " + (transaction != null ? transaction : request.getQueryString()), ex);
            // Only an uncommitted response can still be reset. After respond has flushed or a
            // stream has been written, the error is only logged.
            if (!response.isCommitted()) {
                // Clears the unsent body but keeps the status and headers; respond then sets the
                // content type again.
                response.resetBuffer();
                responder.respond("-err");
            }
        }
    }

    private void login(HttpServletRequest request, IResponder responder) throws Exception {
        String userName = request.getParameter("userName");
        String password = request.getParameter("password");
        String terminalCd = request.getParameter("terminalCd");
        String drawerNo = request.getParameter("drawerNo");
        // A missing or blank drawerNo becomes null, and " 3 " becomes 3. Non-numeric text throws,
        // and service answers -err.
        Integer drawer = drawerNo == null || drawerNo.trim().isEmpty() ? null : Integer.valueOf(drawerNo.trim());
        Session session;
        // The choice runs in this order: id with pin, then terminal or drawer, then name and
        // password only. The id is trimmed but the pin is passed unchanged, and a non-numeric id
        // ends in -err.
        if (request.getParameter("id") != null && request.getParameter("pin") != null) {
            session = this.authenticate(userName, password, Integer.valueOf(request.getParameter("id").trim()), request.getParameter("pin"), terminalCd, drawer);
        }
        else if (terminalCd != null || drawer != null) {
            session = this.authenticate(userName, password, terminalCd, drawer);
        }
        else {
            session = this.authenticate(userName, password);
        }
        if (session == null) {
            responder.respond("-err");
            return;
        }
        // The hash is all the client gets back; later requests name their Session only by it. put
        // replaces any Session already stored under the same hash.
        String hash = newSessionHash();
        this.sessions.put(hash, session);
        JsonObject answer = new JsonObject();
        answer.addProperty("sessionHash", hash);
        responder.respond(answer);
    }

    private void execute(String className, HttpServletRequest request, IResponder responder) throws Exception {
        // initialize is false, so the class's static initializers do not run before the type
        // check. An unknown name throws ClassNotFoundException, and service answers -err.
        Class<?> type = Class.forName(className, false, this.getClass().getClassLoader());
        // Only IJsonTransaction types are ever built from the request body.
        if (!IJsonTransaction.class.isAssignableFrom(type)) {
            responder.respond("-err");
            return;
        }
        String body = IOUtils.toString(request.getReader());
        // Gson answers null for an empty text, so an empty body becomes "{}" and yields an
        // instance with default fields instead.
        IJsonTransaction t = (IJsonTransaction) JSON.fromJson(body.isEmpty() ? "{}" : body, type);
        // A missing hash and an unknown hash both leave session null. A transaction that does not
        // require a session then runs with null.
        Session session = t.getSessionHash() == null ? null : this.sessions.get(t.getSessionHash());
        if (session == null && t.requiresSession()) {
            responder.respond("-noSession");
            return;
        }
        // Any exception thrown here reaches the catch in service.
        t.execute(session, responder);
    }

    /**
     * The responder of one JSON request: answers on the HTTP response, everything else it gets
     * from the servlet.
     */
    public abstract static class AbstractHttpObjJsonServletResponder implements IResponder, Serializable {

        private static final long serialVersionUID = 1L;

        private final HttpJsonObjCacheServlet servlet;
        /**
         * Transient, so a serialized copy of the responder carries no HTTP response and has it
         * null after reading.
         */
        private final transient HttpServletResponse response;

        public AbstractHttpObjJsonServletResponder(HttpJsonObjCacheServlet servlet, HttpServletResponse response) {
            this.servlet = servlet;
            this.response = response;
        }

        @Override
        public void respond(Object o) throws IOException {
            // The content type is set before getWriter so that its charset applies. Texts such as
            // "-err" go out as they are, not quoted as JSON.
            if (o instanceof String) {
                this.response.setContentType("text/plain;charset=UTF-8");
                this.response.getWriter().print((String) o);
            }
            else {
                this.response.setContentType("application/json;charset=UTF-8");
                this.response.getWriter().print(JSON.toJson(o));
            }
            // Flushing commits the response. From then on service can no longer reset it to -err.
            this.response.getWriter().flush();
        }

        @Override
        public OutputStream getResponseStream(String contentType) throws IOException {
            // A response gives either getWriter or getOutputStream, never both. A transaction that
            // streams here must not also call respond.
            this.response.setContentType(contentType);
            return this.response.getOutputStream();
        }

        @Override
        public void setHeader(Map<String, String> header) {
            // setHeader replaces any earlier header of the same name.
            for (Map.Entry<String, String> e : header.entrySet()) {
                this.response.setHeader(e.getKey(), e.getValue());
            }
        }

        @Override
        public String getProperty(String name) {
            return this.servlet.getProperty(name);
        }

        @Override
        public String getProperty(String name, String def) {
            return this.servlet.getProperty(name, def);
        }

        @Override
        public Boolean getProperty(String name, Boolean def) {
            String value = this.servlet.getProperty(name);
            // A missing or blank value gives def. Anything else is true only for "true" in any
            // letter case, so "yes" gives false.
            return value == null || value.trim().isEmpty() ? def : Boolean.valueOf(value.trim());
        }

        @Override
        public int getIntProperty(String name, int def) {
            return this.servlet.getIntProperty(name, def);
        }

        @Override
        public Serializable executeAgent(Transaction t) throws TransactException {
            return this.servlet.executeAgent(t);
        }

        @Override
        public Cache getCache() {
            return this.servlet.getCache();
        }

        @Override
        public Connection openConnection() throws Exception {
            // The data source name is read from the settings on every call.
            return this.servlet.getConnection(this.servlet.getProperty("datasource-name"));
        }

        @Override
        public void closeConnection(Connection c) {
            this.servlet.closeConnection(c);
        }
    }

    /**
     * The open WebSocket sessions of the service's clients; it sends them messages, among them
     * the createWSMessage of each agent transaction.
     */
    public static class WSManager implements ITransactionListener {

        private final HttpJsonObjCacheServlet servlet;
        /**
         * A concurrent set, so that open, close and send may run on different container threads at
         * once. A session added while send is running may or may not get that message.
         */
        private final Set<javax.websocket.Session> wsSessions = ConcurrentHashMap.newKeySet();

        public WSManager(HttpJsonObjCacheServlet servlet) {
            this.servlet = servlet;
        }

        public void openWSInstance(javax.websocket.Session session) {
            this.wsSessions.add(session);
        }

        /** Clients send nothing that the service acts on. */
        public void messageWSInstance(javax.websocket.Session session, String message) {
        }

        public void errorWSInstance(javax.websocket.Session session, Throwable t) {
            this.servlet.log("WebSocket error", t);
            // After an error the session is kept as long as it is still open.
            if (!session.isOpen()) {
                this.wsSessions.remove(session);
            }
        }

        public void closeWSInstance(javax.websocket.Session session, CloseReason reason) {
            this.wsSessions.remove(session);
        }

        /** Sends message to every open session; a session that cannot be written is dropped. */
        public void send(String message) {
            for (javax.websocket.Session s : this.wsSessions) {
                try {
                    // Locks the session because sends through one basic remote must not overlap.
                    synchronized (s) {
                        s.getBasicRemote().sendText(message);
                    }
                }
                catch (Exception ex) {
                    // Removal during iteration is allowed for this set. The failed session is
                    // dropped without being closed.
                    this.wsSessions.remove(s);
                }
            }
        }

        @Override
        public void transactionExecuted(Transaction t) {
            // The transaction itself is the object the message is made for; null means no message.
            String message = this.servlet.createWSMessage(t);
            if (message != null) {
                this.send(message);
            }
        }

        public void shutdown() {
            for (javax.websocket.Session s : this.wsSessions) {
                try {
                    // GOING_AWAY tells clients the server is stopping. Errors are ignored so that
                    // one broken session does not stop the others from closing.
                    s.close(new CloseReason(CloseReason.CloseCodes.GOING_AWAY, "shutdown"));
                }
                catch (Exception ex) {
                }
            }
            // Empties the set after every close has been tried.
            this.wsSessions.clear();
        }
    }
}
