/*
 * Stand-in for the PDF publishing server (pdfpub-url) on 127.0.0.1: keeps every PDF it is sent
 * and serves it under the URLs it answers.
 *   POST /pdfpub        a JSON document with the bon's data and pdf_mime (the PDF, MIME Base64):
 *                       kept as document n, answers {"pdfUrl": ".../pdf/n.pdf", "pdfQrUrl": ".../pdf/n"}
 *   GET  /pdf/n.pdf, /pdf/n   the PDF of document n
 * Run: java -cp <classpath> stubs.pdfpub.PdfPubStub <port>
 */
package stubs.pdfpub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;

public class PdfPubStub {

    /** the documents as sent, document n at index n - 1 */
    public final List<Document> documents = new CopyOnWriteArrayList<Document>();
    private final HttpServer server;

    public PdfPubStub(int port) throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/pdfpub", this::publish);
        this.server.createContext("/pdf/", this::serve);
        this.server.start();
    }

    public static void main(String[] args) throws Exception {
        new PdfPubStub(Integer.parseInt(args[0]));
    }

    public void stop() {
        this.server.stop(0);
    }

    /** the PDF of document n */
    public byte[] pdf(int n) {
        return Base64.getMimeDecoder().decode(this.documents.get(n - 1).getString("pdf_mime"));
    }

    private void publish(HttpExchange x) throws IOException {
        this.documents.add(Document.parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String url = "http://127.0.0.1:" + this.server.getAddress().getPort() + "/pdf/" + this.documents.size();
        answer(x, new Document("pdfUrl", url + ".pdf").append("pdfQrUrl", url).toJson().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void serve(HttpExchange x) throws IOException {
        byte[] pdf;
        try {
            pdf = pdf(Integer.parseInt(x.getRequestURI().getPath().substring(5).replace(".pdf", "")));
        }
        catch (RuntimeException ex) {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        answer(x, pdf, "application/pdf");
    }

    private static void answer(HttpExchange x, byte[] body, String type) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }
}
