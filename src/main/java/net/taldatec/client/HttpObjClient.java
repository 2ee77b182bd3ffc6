package net.taldatec.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import net.taldatec.service.LoginInfo;
import net.taldatec.transaction.TransactException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client of the object protocol: {@code POST url?cmd=objLogin} with the form fields userType,
 * userName, password and computerName logs in and answers the LoginInfo, whose session id goes
 * with every later request as {@code objSession}; then each object (a Transaction) is POSTed
 * Java-serialized and the answer is the serialized result, or a TransactException, which is
 * thrown here. {@code POST url?cmd=objLogout} ends the login.
 */
public class HttpObjClient {

    private static final ContentType SERIALIZED = ContentType.create("application/x-java-serialized-object");

    private final CloseableHttpClient client = HttpClients.createDefault();
    private String sessionId;

    /** Logs in; on success the listener gets ObjEvent 1 (login completed). */
    public void login(IObjEventListener l, String url, Integer userType, String uid, String pwd, String computerName) throws TransactException {
        HttpPost post = new HttpPost(url + "?cmd=objLogin");
        post.setEntity(new UrlEncodedFormEntity(Arrays.<NameValuePair>asList(new BasicNameValuePair("userType", String.valueOf(userType)),
                new BasicNameValuePair("userName", uid), new BasicNameValuePair("password", pwd), new BasicNameValuePair("computerName", computerName)), StandardCharsets.UTF_8));
        this.sessionId = ((LoginInfo) this.send(post)).getSessionId();
        ObjEvent e = new ObjEvent(ObjEvent.LOGIN);
        if (l != null && l.hasInterestIn(e)) {
            l.processObjEvent(e);
        }
    }

    /** Runs the transaction at the service and answers its result. */
    public Serializable execute(String url, Serializable transaction) throws TransactException {
        return this.post(url, transaction);
    }

    /** Sends the upload transaction followed by the file's bytes in the same object stream. */
    public Serializable executeUpload(String url, Serializable upload, File f) throws TransactException {
        try {
            return this.post(url, upload, Files.readAllBytes(f.toPath()));
        }
        catch (IOException ex) {
            throw new TransactException(20, ex);
        }
    }

    public void logout(String url) {
        try (CloseableHttpResponse response = this.client.execute(new HttpPost(url + "?cmd=objLogout&objSession=" + this.sessionId))) {
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private Serializable post(String url, Serializable... objects) throws TransactException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            for (Serializable o : objects) {
                out.writeObject(o);
            }
        }
        catch (IOException ex) {
            throw new TransactException(20, ex);
        }
        HttpPost post = new HttpPost(url + "?objSession=" + this.sessionId);
        post.setEntity(new ByteArrayEntity(bytes.toByteArray(), SERIALIZED));
        return this.send(post);
    }

    private Serializable send(HttpPost post) throws TransactException {
        Object answer;
        try (CloseableHttpResponse response = this.client.execute(post)) {
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new TransactException(20, "HTTP " + response.getStatusLine().getStatusCode());
            }
            try (ObjectInputStream in = new ObjectInputStream(response.getEntity().getContent())) {
                answer = in.readObject();
            }
        }
        catch (IOException | ClassNotFoundException ex) {
            throw new TransactException(20, ex);
        }
        if (answer instanceof TransactException) {
            throw (TransactException) answer;
        }
        return (Serializable) answer;
    }
}
