/*
 * Stand-in for the planet, the central contact service of the tenant's tills (setting planet-url,
 * used by PosWebClient), on 127.0.0.1. It keeps the main contacts it is sent, per tenant and master
 * code, in memory and answers from them:
 *   POST <path>/contacts/<tenantNo>             a main contact (JSON); refused with 400 without
 *                                               masterCd or lastNm, else kept and answered
 *   GET  <path>/contacts/<tenantNo>/<masterCd>  the kept main contact, 404 when there is none
 * Run: java -cp <classpath> stubs.planet.PlanetStub <port>
 */
package stubs.planet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlanetStub {

    private final HttpServer server;
    private final Map<String, String> contacts = new ConcurrentHashMap<String, String>();

    public PlanetStub(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public static void main(String[] args) throws Exception {
        new PlanetStub(Integer.parseInt(args[0]));
    }

    public void stop() {
        this.server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int at = path.indexOf("/contacts/");
        String[] keys = at < 0 ? new String[0] : path.substring(at + 10).split("/");
        int status = 404;
        String body = "";
        if ("POST".equals(ex.getRequestMethod()) && keys.length == 1) {
            String json = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject contact = JsonParser.parseString(json).getAsJsonObject();
            if (blank(contact.get("masterCd")) || blank(contact.get("lastNm"))) {
                status = 400;
                body = "a main contact needs masterCd and lastNm";
            } else {
                this.contacts.put(keys[0] + "/" + contact.get("masterCd").getAsString(), json);
                status = 200;
                body = json;
            }
        } else if ("GET".equals(ex.getRequestMethod()) && keys.length == 2 && this.contacts.containsKey(keys[0] + "/" + keys[1])) {
            status = 200;
            body = this.contacts.get(keys[0] + "/" + keys[1]);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean blank(JsonElement e) {
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty();
    }
}
