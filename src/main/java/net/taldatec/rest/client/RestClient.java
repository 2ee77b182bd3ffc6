/*
 * Sends one JSON POST per call, adding a Basic Authorization header whenever a user was given. The
 * answer is the status code paired with the body. HTTP error statuses are returned, not thrown;
 * only I/O failures throw.
 */
package net.taldatec.rest.client;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * JSON over HTTP with basic authentication: posts an object (Gson, dates by JsonDate) and answers
 * the HTTP status with the response body.
 */
public class RestClient {

    private final String baseUrl;
    private final String authorization;

    public RestClient(String protocol, String host, int port, String user, String password) {
        // The port is always written, so path must begin with "/".
        this.baseUrl = protocol + "://" + host + ":" + port;
        // No user means no header at all. A null password becomes empty. Example: user "a" and
        // password "b" give "Basic YTpi".
        this.authorization = user == null ? null : "Basic " + Base64.getEncoder().encodeToString((user + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8));
    }

    public LinkedHashMap<Integer, String> post(String path, Object body) throws IOException {
        HttpPost request = new HttpPost(this.baseUrl + path);
        if (this.authorization != null) {
            request.addHeader("Authorization", this.authorization);
        }
        // A new Gson is built on every call, writing Date fields as epoch milliseconds through
        // JsonDate.
        String json = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDate()).create().toJson(body);
        request.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        // A fresh HTTP client is created and closed for each post, so no connection is reused
        // between calls.
        try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(request)) {
            LinkedHashMap<Integer, String> result = new LinkedHashMap<Integer, String>();
            // The map holds exactly one entry, status to body. The body is null when the response
            // has no entity.
            result.put(response.getStatusLine().getStatusCode(), response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
            return result;
        }
    }
}
