package net.rl.obj.json.transaction;

import java.io.Serializable;

/**
 * A transaction sent by a JSON client as {@code POST ?transaction=<class name>}. When
 * requiresSession is true, the service maps getSessionHash to the Session of a login or refuses
 * the call with -noSession; then execute answers through the responder.
 */
public interface IJsonTransaction extends Serializable {

    public void execute(Session session, IResponder response) throws Exception;

    public boolean requiresSession();

    public String getSessionHash();

    public void setSessionHash(String sessionHash);

}
