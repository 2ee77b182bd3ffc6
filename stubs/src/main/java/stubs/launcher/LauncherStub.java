/*
 * Stand-in for the launcher service, the host program that installs and updates the POS and that
 * the service asks at the fixed address localhost:9980 whether an update is due. On 127.0.0.1 it
 * answers the update check, with no update pending:
 *   GET /launcher-service/rest/mibetix/update/pos/check   {"updateAvailable":false}
 * Run: java -cp <classpath> stubs.launcher.LauncherStub [port, default 9980]
 */
package stubs.launcher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LauncherStub {

    public static final String CHECK = "{\"updateAvailable\":false}";

    private final HttpServer server;

    public LauncherStub(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/launcher-service/rest/mibetix/update/pos/check", this::handle);
        this.server.start();
    }

    public static void main(String[] args) throws Exception {
        new LauncherStub(args.length > 0 ? Integer.parseInt(args[0]) : 9980);
    }

    public void stop() {
        this.server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = CHECK.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
