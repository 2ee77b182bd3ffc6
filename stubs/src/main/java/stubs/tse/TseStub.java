/*
 * Stand-in for the TSE device service (the German fiscal security module, reached at tse-url) and
 * the trust device (signing/certificate device, reached at trust-url), both on one port of
 * 127.0.0.1. It holds a real generated EC key and a self-signed certificate whose validity ends
 * the given number of days from now (negative: already expired), so serial, certificate and
 * signatures are real.
 *   GET  /tse/status                   status JSON (serial = SHA-256 of the public key, URL-safe Base64)
 *   POST /tse/transact clientId,type,data  signs data, answers the transaction JSON
 *   POST /tse/backup clientId,directory    writes a TSE tar into directory, answers its path
 *   GET  ?cmd=tse-download-tar-file    the TSE tar
 *   GET  ?cmd=cert | ?cmd=sign&value=… | ?cmd=serial   trust device: certificate (Base64),
 *                                      JWS compact signature (ES256), Base64 of the serial in hex
 * Run: java -cp <classpath> stubs.tse.TseStub <port> [certificate-valid-days, default 365]
 */
package stubs.tse;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class TseStub {

    private static final long DAY = 24L * 60 * 60 * 1000;

    public final KeyPair keyPair;
    public final X509Certificate certificate;
    public final byte[] serial;
    private final HttpServer server;
    private final StringBuilder log = new StringBuilder();
    /**
     * The counter and the log live only in this object, so they start again at zero with each new
     * instance, whereas a real TSE keeps its signature counter across restarts.
     */
    private long counter;

    public TseStub(int port, int validDays) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(256);
        this.keyPair = kpg.generateKeyPair();
        long now = System.currentTimeMillis();
        X500Name name = new X500Name("CN=TSE stand-in");
        this.certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                new BigInteger(64, new SecureRandom()), new Date(now - 400 * DAY), new Date(now + validDays * DAY), name, this.keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(this.keyPair.getPrivate())));
        this.serial = MessageDigest.getInstance("SHA-256").digest(this.keyPair.getPublic().getEncoded());
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public static void main(String[] args) throws Exception {
        new TseStub(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 365);
    }

    public void stop() {
        this.server.stop(0);
    }

    private static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<String, String>();
        if (s != null) {
            for (String p : s.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    private byte[] sign(byte[] data) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSAinP1363Format");
        s.initSign(this.keyPair.getPrivate());
        s.update(data);
        return s.sign();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body;
        int status = 200;
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String cmd = q.get("cmd");
            String path = ex.getRequestURI().getPath();
            Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
            if ("cert".equals(cmd)) {
                body = Base64.getEncoder().encodeToString(this.certificate.getEncoded()).getBytes(StandardCharsets.UTF_8);
            }
            else if ("sign".equals(cmd)) {
                String input = url.encodeToString("{\"alg\":\"ES256\"}".getBytes(StandardCharsets.UTF_8)) + "." + url.encodeToString(q.get("value").getBytes(StandardCharsets.UTF_8));
                body = (input + "." + url.encodeToString(this.sign(input.getBytes(StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8);
            }
            else if ("serial".equals(cmd)) {
                body = Base64.getEncoder().encode(this.certificate.getSerialNumber().toString(16).getBytes(StandardCharsets.UTF_8));
            }
            else if ("tse-download-tar-file".equals(cmd)) {
                body = this.tar();
            }
            else if (path.endsWith("/tse/status")) {
                JsonObject o = new JsonObject();
                o.addProperty("serialNumber", url.encodeToString(this.serial));
                o.addProperty("publicKey", Base64.getEncoder().encodeToString(this.keyPair.getPublic().getEncoded()));
                o.addProperty("certificate", url.encodeToString(this.certificate.getEncoded()));
                o.addProperty("certificateExpirationDate", iso(this.certificate.getNotAfter()));
                o.addProperty("clientId", "pos");
                o.addProperty("signatureAlgorithm", "ecdsa-plain-SHA256");
                o.addProperty("timeFormat", "unixTime");
                o.addProperty("type", "TSE stand-in");
                o.addProperty("version", "1.0");
                body = o.toString().getBytes(StandardCharsets.UTF_8);
            }
            else if (path.endsWith("/tse/transact")) {
                Date now = new Date();
                this.counter++;
                String data = q.get("data") == null ? "" : q.get("data");
                this.log.append(this.counter).append(';').append(iso(now)).append(';').append(q.get("clientId")).append(';').append(q.get("type")).append(';').append(data).append('\n');
                JsonObject o = new JsonObject();
                o.addProperty("transactionNumber", this.counter);
                // The transaction number and the signature counter come from the same counter
                // here, whereas a real TSE counts signatures separately from transactions, so its
                // signature counter runs ahead of the transaction number.
                o.addProperty("signatureCounter", this.counter);
                o.addProperty("clientId", q.get("clientId"));
                o.addProperty("type", q.get("type"));
                o.addProperty("logTime", iso(now));
                o.addProperty("serialNumber", url.encodeToString(this.serial));
                o.addProperty("signatureAlgorithm", "ecdsa-plain-SHA256");
                // Only the raw data bytes are signed here, whereas a real TSE signs a log message
                // that also carries the signature counter and the time, so this signature can be
                // checked only against the data itself.
                o.addProperty("signature", Base64.getEncoder().encodeToString(this.sign(data.getBytes(StandardCharsets.UTF_8))));
                body = o.toString().getBytes(StandardCharsets.UTF_8);
            }
            else if (path.endsWith("/tse/backup")) {
                Path dir = Paths.get(q.get("directory"));
                Files.createDirectories(dir);
                Path file = dir.resolve("tse_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new Date()) + ".tar");
                Files.write(file, this.tar());
                body = file.toString().getBytes(StandardCharsets.UTF_8);
            }
            else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A TSE export: the certificate and the transaction log, as a ustar archive. */
    private byte[] tar() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real TSE export holds its log messages as separate files, whereas here the whole log
        // is a single text entry next to the certificate.
        tarEntry(out, new BigInteger(1, this.serial).toString(16) + "_X509.cer", this.certificate.getEncoded());
        tarEntry(out, "transactions.log", this.log.toString().getBytes(StandardCharsets.UTF_8));
        out.write(new byte[1024]);
        return out.toByteArray();
    }

    private static void tarEntry(ByteArrayOutputStream out, String name, byte[] data) {
        byte[] h = new byte[512];
        put(h, 0, name);
        put(h, 100, "0000644");
        put(h, 108, "0000000");
        put(h, 116, "0000000");
        put(h, 124, String.format("%011o", data.length));
        put(h, 136, String.format("%011o", System.currentTimeMillis() / 1000));
        put(h, 148, "        ");
        h[156] = '0';
        put(h, 257, "ustar");
        put(h, 263, "00");
        int sum = 0;
        for (byte b : h) {
            sum += b & 0xff;
        }
        put(h, 148, String.format("%06o", sum) + "\0 ");
        out.write(h, 0, 512);
        out.write(data, 0, data.length);
        out.write(new byte[(512 - data.length % 512) % 512], 0, (512 - data.length % 512) % 512);
    }

    private static void put(byte[] h, int off, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, h, off, b.length);
    }
}
