package net.rl.obj.json.transaction;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.util.Map;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * The service side of one JSON request: the answer, the service's settings, its cache and
 * database, and the execution of server transactions (agents).
 */
public interface IResponder {

    /** A String is written as it is, any other object as its JSON. */
    public void respond(Object o) throws IOException;

    /** Sets the content type and returns the stream of the answer. */
    public OutputStream getResponseStream(String contentType) throws IOException;

    public void setHeader(Map<String, String> header);

    public String getProperty(String name);

    public String getProperty(String name, String def);

    public Boolean getProperty(String name, Boolean def);

    public int getIntProperty(String name, int def);

    public Serializable executeAgent(Transaction t) throws TransactException;

    public Cache getCache();

    /** A connection of the service's data source (setting datasource-name). */
    public Connection openConnection() throws Exception;

    /** Closes c; null is allowed. */
    public void closeConnection(Connection c);

}
