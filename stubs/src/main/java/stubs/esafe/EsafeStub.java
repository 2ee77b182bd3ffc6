/*
 * Stand-in for the eSafe backup store (esafe-api-url) and its xauth login service (xauth-api-url),
 * both on one port of 127.0.0.1. A small working store: it keeps in memory what each station
 * uploads and lists and serves it back by day and id. It knows the stations it is started with
 * (login name owner/site/station, password the POS's unique id).
 *   POST /xauth/api/Login {loginNm, password}   answers {jwt}; 401 for an unknown login
 * Every /esafe/api call needs "Authorization: Bearer <jwt>" and names the logged-in station
 * (loginNm customerCd/siteCd/stationCd) in its JSON (multipart part "json" for uploads):
 *   POST /esafe/api/UploadPosConfig   json + file        keeps the config file by name
 *   POST /esafe/api/UploadBackup      json + file        keeps a backup, its day is the upload time
 *   POST /esafe/api/UploadTseTar      json(fileTs) + file  keeps a TSE tar, its day is fileTs
 *   POST /esafe/api/BackupsQuery | TseTarsQuery {…, day: yyyy-MM-dd}   {backups: [{id, name, date, fileTs}]}
 *   POST /esafe/api/TseTarSequenz     the TSE tar with the latest fileTs, {} when there is none
 *   POST /esafe/api/DownloadBackup | DownloadTseTar {…, id}   the file; 404 for an unknown id
 * Run: java -cp <classpath> stubs.esafe.EsafeStub <port> <owner/site/station>=<unique id> …
 */
package stubs.esafe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tomcat.util.http.fileupload.MultipartStream;

public class EsafeStub {

    /** One stored file; ts is the upload time of a backup, the fileTs of a TSE tar. */
    static class Entry {
        String id;
        String name;
        String contentType;
        long ts;
        byte[] data;
    }

    private final HttpServer server;
    private final Map<String, String> passwords;
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** Per station: its config files by name, its backups and its TSE tars. */
    private final Map<String, Map<String, byte[]>> configs = new HashMap<String, Map<String, byte[]>>();
    private final Map<String, List<Entry>> backups = new HashMap<String, List<Entry>>();
    private final Map<String, List<Entry>> tseTars = new HashMap<String, List<Entry>>();
    private int ids;

    /** stations: password by login name. */
    public EsafeStub(int port, Map<String, String> stations) throws IOException {
        this.passwords = stations;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> stations = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            stations.put(args[i].substring(0, args[i].lastIndexOf('=')), args[i].substring(args[i].lastIndexOf('=') + 1));
        }
        new EsafeStub(Integer.parseInt(args[0]), stations);
    }

    public void stop() {
        this.server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = new byte[0];
        int status = 200;
        String contentType = "application/json";
        try {
            String path = ex.getRequestURI().getPath();
            String op = path.substring(path.lastIndexOf('/') + 1);
            byte[] in = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, Entry> parts = new HashMap<String, Entry>();
            if (type != null && type.startsWith("multipart/")) {
                MultipartStream ms = new MultipartStream(new ByteArrayInputStream(in), type.replaceAll(".*boundary=\"?([^\";]+).*", "$1").getBytes(StandardCharsets.US_ASCII), null);
                for (boolean next = ms.skipPreamble(); next; next = ms.readBoundary()) {
                    String headers = ms.readHeaders();
                    Entry part = new Entry();
                    part.name = find(headers, "filename=\"([^\"]*)\"");
                    part.contentType = find(headers, "(?i)content-type: *([^\\r\\n]+)");
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    ms.readBodyData(data);
                    part.data = data.toByteArray();
                    parts.put(find(headers, "[; ]name=\"([^\"]*)\""), part);
                }
                in = parts.get("json").data;
            }
            JsonObject json = JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String station = auth == null ? null : this.tokens.get(auth.replaceFirst("^Bearer ", ""));
            if (path.startsWith("/xauth/api/") && op.equals("Login")) {
                if (json.get("password").getAsString().equals(this.passwords.get(json.get("loginNm").getAsString()))) {
                    String jwt = UUID.randomUUID().toString();
                    this.tokens.put(jwt, json.get("loginNm").getAsString());
                    JsonObject o = new JsonObject();
                    o.addProperty("jwt", jwt);
                    body = o.toString().getBytes(StandardCharsets.UTF_8);
                }
                else {
                    status = 401;
                }
            }
            else if (!path.startsWith("/esafe/api/")) {
                status = 404;
            }
            else if (station == null || !station.equals(json.get("customerCd").getAsString() + "/" + json.get("siteCd").getAsString() + "/" + json.get("stationCd").getAsString())) {
                status = 403;
            }
            else if (op.equals("UploadPosConfig")) {
                this.configs.computeIfAbsent(station, k -> new HashMap<String, byte[]>()).put(parts.get("file").name, parts.get("file").data);
            }
            else if (op.equals("UploadBackup") || op.equals("UploadTseTar")) {
                Entry e = parts.get("file");
                e.id = String.valueOf(++this.ids);
                e.ts = op.equals("UploadBackup") ? System.currentTimeMillis() : json.get("fileTs").getAsLong();
                this.store(op.equals("UploadBackup") ? this.backups : this.tseTars, station).add(e);
                body = this.toJson(e).toString().getBytes(StandardCharsets.UTF_8);
            }
            else if (op.equals("BackupsQuery") || op.equals("TseTarsQuery")) {
                JsonArray list = new JsonArray();
                for (Entry e : this.store(op.equals("BackupsQuery") ? this.backups : this.tseTars, station)) {
                    if (new SimpleDateFormat("yyyy-MM-dd").format(new Date(e.ts)).equals(json.get("day").getAsString())) {
                        list.add(this.toJson(e));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("backups", list);
                body = o.toString().getBytes(StandardCharsets.UTF_8);
            }
            else if (op.equals("TseTarSequenz")) {
                Entry last = null;
                for (Entry e : this.store(this.tseTars, station)) {
                    last = last == null || e.ts > last.ts ? e : last;
                }
                body = (last == null ? new JsonObject() : this.toJson(last)).toString().getBytes(StandardCharsets.UTF_8);
            }
            else if (op.equals("DownloadBackup") || op.equals("DownloadTseTar")) {
                status = 404;
                for (Entry e : this.store(op.equals("DownloadBackup") ? this.backups : this.tseTars, station)) {
                    if (e.id.equals(json.get("id").getAsString())) {
                        status = 200;
                        contentType = e.contentType;
                        body = e.data;
                    }
                }
            }
            else {
                status = 404;
            }
        }
        catch (Exception e) {
            status = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String find(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1).trim() : null;
    }

    private List<Entry> store(Map<String, List<Entry>> kind, String station) {
        return kind.computeIfAbsent(station, k -> new ArrayList<Entry>());
    }

    private JsonObject toJson(Entry e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("name", e.name);
        o.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z").format(new Date(e.ts)));
        o.addProperty("fileTs", e.ts);
        return o;
    }
}
