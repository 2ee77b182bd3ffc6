package net.mibetix.pos.satellite.service.client;

import javax.websocket.CloseReason;
import javax.websocket.Session;

/**
 * Listener of a WebSocketClient's connection and its text messages.
 */
public interface IWebSocketClientListener {

    void processOpen(Session session);

    void processMessage(String message);

    void processError(Throwable t);

    void processClose(CloseReason reason);
}
