/*
 * Stand-in for the booking server (CRS, reached at book-pos-url), on 127.0.0.1. It answers from
 * its own data, a JSON file (clients with their POS login, customers, orders with positions,
 * online payments, employee work times; booking.json beside this file), and keeps in memory what
 * it is sent (order done/not done, customer master codes, payment redemptions). Every call is a
 * JSON POST and answers JSON:
 *   /api/posauth/login {clientNo,loginNm,password}   {code,jwt,loginNm}; 401 for a wrong login
 *   /api/pos/checkJWT                                  {code:0}
 *   /api/pos/posOrderList {clientNo,saloonNo,date}     the orders of that (local) day, default today
 *   /api/pos/posSetOrderDone|posSetOrderNotDone {clientNo,orderId,auditInfo}   {code:"0"|"1"}
 *   /api/pos/posGetCustomer {clientNo,customerId}      {code,customer}
 *   /api/pos/posStoreCustomerMaster|posDeleteCustomerMaster {clientNo,customerId,masterCd}   {code}
 *   /api/pos/posCrsPaymentCheck|posCrsPaymentRedeem|posCrsPaymentRedeemUndo {clientNo,preauthId}   {code,payment}
 *   /api/pos/posEmployeeWorkStatistics {clientNo,saloonNo,from,to}   hours per employee, days from..to
 * Every /api/pos call must carry "Authorization: Bearer <jwt>" of a login that has not expired
 * (else 401) and, where it names a clientNo, the client of that login (else 403).
 * Run: java -cp <classpath> stubs.booking.BookingStub <port> [data file, default
 * stubs/src/main/java/stubs/booking/booking.json] [token lifetime in minutes, default 480]
 */
package stubs.booking;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.taldatec.rest.client.GsonUTCDateAdapter;

public class BookingStub {

    /** Each call as "path status", in order. */
    public final List<String> calls = new Vector<String>();
    private final JsonObject data;
    private final long tokenMillis;
    private final Map<String, Object[]> tokens = new HashMap<String, Object[]>();
    private final GsonUTCDateAdapter dates = new GsonUTCDateAdapter();
    private final HttpServer server;

    public BookingStub(int port, Path dataFile, int tokenMinutes) throws IOException {
        this.data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        this.tokenMillis = tokenMinutes * 60000L;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public static void main(String[] args) throws Exception {
        new BookingStub(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/src/main/java/stubs/booking/booking.json"), args.length > 2 ? Integer.parseInt(args[2]) : 480);
    }

    public void stop() {
        this.server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        JsonObject answer = new JsonObject();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject q = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            if (path.equals("/api/posauth/login")) {
                JsonObject client = find("clients", "clientNo", q.get("clientNo"));
                if (client == null || !client.get("loginNm").equals(q.get("loginNm")) || !client.get("password").equals(q.get("password"))) {
                    status = 401;
                }
                else {
                    byte[] b = new byte[24];
                    new SecureRandom().nextBytes(b);
                    // The token is 24 random bytes in unpadded base64url, one segment with no
                    // dots, so unlike a JWT it has no header, claims or signature to decode; the
                    // client number and expiry it stands for are kept only in tokens.
                    String jwt = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
                    this.tokens.put(jwt, new Object[] { client.get("clientNo").getAsInt(), System.currentTimeMillis() + this.tokenMillis });
                    answer.addProperty("code", 0);
                    answer.addProperty("jwt", jwt);
                    answer.add("loginNm", q.get("loginNm"));
                }
            }
            else {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                Object[] token = auth == null || !auth.startsWith("Bearer ") ? null : this.tokens.get(auth.substring(7));
                if (token == null || (Long) token[1] < System.currentTimeMillis()) {
                    status = 401;
                }
                else if (q.has("clientNo") && q.get("clientNo").getAsInt() != (Integer) token[0]) {
                    status = 403;
                }
                else {
                    status = this.answer(path.substring(path.lastIndexOf('/') + 1), q, answer);
                }
            }
        }
        catch (RuntimeException e) {
            status = 400;
            answer.addProperty("error", String.valueOf(e));
        }
        this.calls.add(path + " " + status);
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Answers one /api/pos call of a logged in client into a; returns the HTTP status. */
    private int answer(String call, JsonObject q, JsonObject a) {
        JsonElement client = q.get("clientNo");
        if (call.equals("checkJWT")) {
            a.addProperty("code", 0);
        }
        else if (call.equals("posOrderList")) {
            LocalDate day = q.has("date") ? this.day(q.get("date")) : LocalDate.now();
            JsonArray orders = new JsonArray();
            for (JsonElement e : this.data.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("clientNo").equals(client) && o.get("saloonNo").equals(q.get("saloonNo")) && this.day(o.get("orderBegin")).equals(day)) {
                    orders.add(this.posOrder(o));
                }
            }
            a.addProperty("code", 0);
            a.add("posOrders", orders);
            a.add("date", q.get("date"));
        }
        else if (call.equals("posSetOrderDone") || call.equals("posSetOrderNotDone")) {
            JsonObject o = this.find("orders", "orderId", q.get("orderId"), client);
            if (o != null) {
                o.addProperty("done", call.equals("posSetOrderDone"));
                o.add("auditInfo", q.get("auditInfo"));
            }
            a.addProperty("code", o != null ? "0" : "1");
        }
        else if (call.equals("posGetCustomer")) {
            JsonObject c = this.find("customers", "customerId", q.get("customerId"), client);
            a.addProperty("code", c != null ? "0" : "1");
            a.add("customer", c);
        }
        else if (call.equals("posStoreCustomerMaster") || call.equals("posDeleteCustomerMaster")) {
            JsonObject c = this.find("customers", "customerId", q.get("customerId"), client);
            boolean done = c != null;
            if (done && call.equals("posStoreCustomerMaster")) {
                c.add("customerMasterCode", q.get("masterCd"));
            }
            else if (done) {
                // deletes the customer's master code, only the one named when one is
                done = !q.has("masterCd") || q.get("masterCd").equals(c.get("customerMasterCode"));
                if (done) {
                    c.remove("customerMasterCode");
                }
            }
            a.addProperty("code", done ? 0 : 1);
        }
        else if (call.startsWith("posCrsPayment")) {
            JsonObject p = this.find("payments", "preauthId", q.get("preauthId"), client);
            JsonObject s = p == null ? new JsonObject() : p.deepCopy();
            boolean paid = s.has("paidTs"), canceled = s.has("canceledTs"), redeemed = s.has("redeemedTs");
            boolean done = true;
            if (call.equals("posCrsPaymentRedeem")) {
                done = paid && !canceled && !redeemed;
                if (done) {
                    p.add("redeemedTs", this.dates.serialize(new Date(), null, null));
                }
            }
            else if (call.equals("posCrsPaymentRedeemUndo")) {
                done = redeemed;
                if (done) {
                    p.remove("redeemedTs");
                }
            }
            if (p != null) {
                s = p.deepCopy();
            }
            s.remove("clientNo");
            s.remove("preauthId");
            s.addProperty("exists", p != null);
            s.addProperty("paid", paid);
            s.addProperty("canceled", s.has("canceledTs"));
            s.addProperty("redeemed", s.has("redeemedTs"));
            s.addProperty("valid", paid && !s.has("canceledTs"));
            a.addProperty("code", done ? 0 : 1);
            a.add("payment", s);
        }
        else if (call.equals("posEmployeeWorkStatistics")) {
            LocalDate from = this.day(q.get("from")), to = this.day(q.get("to"));
            Map<JsonElement, JsonObject> employees = new LinkedHashMap<JsonElement, JsonObject>();
            for (JsonElement e : this.data.getAsJsonArray("workTimes")) {
                JsonObject w = e.getAsJsonObject();
                LocalDate day = LocalDate.parse(w.get("day").getAsString());
                if (w.get("clientNo").equals(client) && w.get("saloonNo").equals(q.get("saloonNo")) && !day.isBefore(from) && !day.isAfter(to)) {
                    JsonObject s = employees.computeIfAbsent(w.get("employeeId"), k -> new JsonObject());
                    for (String key : w.keySet()) {
                        if (key.endsWith("InHour")) {
                            s.addProperty(key, (s.has(key) ? s.get(key).getAsDouble() : 0) + w.get(key).getAsDouble());
                        }
                        else if (key.startsWith("employee")) {
                            s.add(key, w.get(key));
                        }
                    }
                }
            }
            JsonArray list = new JsonArray();
            employees.values().forEach(list::add);
            a.add("employeeStatistics", list);
        }
        else {
            return 404;
        }
        return 200;
    }

    /** The order as the POS gets it: with its customer's names, number and master code. */
    private JsonObject posOrder(JsonObject o) {
        JsonObject r = o.deepCopy();
        JsonObject c = this.find("customers", "customerId", o.get("customerId"), o.get("clientNo"));
        if (c != null) {
            for (String[] k : new String[][] { { "customerNo", "customerNo" }, { "lastName", "customerLastNm" }, { "firstName", "customerFirstNm" }, { "title", "customerTitle" }, { "masterCd", "customerMasterCode" } }) {
                r.add(k[0], c.get(k[1]));
            }
        }
        boolean blockerItems = true, blockerEmployees = true;
        for (JsonElement p : o.getAsJsonArray("positions")) {
            blockerItems &= p.getAsJsonObject().get("itemBlocker").getAsBoolean();
            blockerEmployees &= p.getAsJsonObject().get("employeeBlocker").getAsBoolean();
        }
        r.addProperty("onlyBlockerItem", blockerItems);
        r.addProperty("onlyBlockerEmployee", blockerEmployees);
        return r;
    }

    /** The local day of a date in the wire form. */
    private LocalDate day(JsonElement date) {
        return this.dates.deserialize(date, Date.class, null).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The first entry of the list whose key has the value (and, when given, of the client), or null. */
    private JsonObject find(String list, String key, JsonElement value, JsonElement... client) {
        for (JsonElement e : this.data.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(key).equals(value) && (client.length == 0 || o.get("clientNo").equals(client[0]))) {
                return o;
            }
        }
        return null;
    }
}
