/*
 * Stand-in for the pay terminal service (pay-ws-uri, pay-service-*), a device's server, on
 * 127.0.0.1: it holds the results of the terminals' card payments until the till archives them.
 *   POST /pay-service/result   a PayTransaction (JSON) as a terminal's result: kept, and every
 *                              client of the WebSocket is told "results-available"
 *   WS   /pay-service/ws       the WebSocket of the results
 *   POST /pay-service/next     {tenantNo, posCd}: the till's oldest kept result, 204 when none
 *   POST /pay-service/archive  {tenantNo, posCd, transactionId}: removes and answers that result,
 *                              404 when none
 * Run: java -cp <classpath> stubs.pay.PayStub <port>
 */
package stubs.pay;

import com.google.gson.Gson;

import de.mibetix.pay.beans.PayTransaction;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.websocket.server.WsSci;

public class PayStub {

    /** the results kept, oldest first */
    public static final List<PayTransaction> results = new CopyOnWriteArrayList<PayTransaction>();
    private static final Set<Session> clients = new CopyOnWriteArraySet<Session>();
    private final Tomcat tomcat = new Tomcat();

    @ServerEndpoint("/pay-service/ws")
    public static class Results {
        @OnOpen
        public void open(Session s) {
            clients.add(s);
        }

        @OnClose
        public void close(Session s) {
            clients.remove(s);
        }
    }

    public PayStub(int port) throws Exception {
        File base = Files.createTempDirectory("pay-stub").toFile();
        this.tomcat.setBaseDir(base.getPath());
        this.tomcat.setPort(port);
        this.tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context ctx = this.tomcat.addContext("", base.getPath());
        Tomcat.addServlet(ctx, "pay", new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                PayTransaction t = new Gson().fromJson(new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8), PayTransaction.class);
                String path = req.getRequestURI();
                if (path.endsWith("/result")) {
                    addResult(t);
                    return;
                }
                for (PayTransaction r : results) {
                    if (Objects.equals(r.getTenantNo(), t.getTenantNo()) && Objects.equals(r.getPosCd(), t.getPosCd())
                            && (path.endsWith("/next") || path.endsWith("/archive") && Objects.equals(r.getTransactionId(), t.getTransactionId()))) {
                        if (path.endsWith("/archive")) {
                            results.remove(r);
                        }
                        resp.setContentType("application/json");
                        resp.getOutputStream().write(new Gson().toJson(r).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                resp.setStatus(path.endsWith("/next") ? 204 : 404);
            }
        });
        ctx.addServletMappingDecoded("/pay-service/*", "pay");
        ctx.addServletContainerInitializer(new WsSci(), Collections.<Class<?>>singleton(Results.class));
        this.tomcat.start();
    }

    public static void main(String[] args) throws Exception {
        new PayStub(Integer.parseInt(args[0])).tomcat.getServer().await();
    }

    public void stop() throws Exception {
        this.tomcat.stop();
        this.tomcat.destroy();
    }

    /** keeps a terminal's result and tells the WebSocket clients */
    public static void addResult(PayTransaction t) throws IOException {
        results.add(t);
        for (Session s : clients) {
            s.getBasicRemote().sendText("results-available");
        }
    }
}
