/*
 * Runs a daemon thread that checks the connection every 10 seconds, or sooner when woken by
 * shutdown, and reconnects whenever there is no open session. The inner endpoint passes open,
 * message, close and error events to every registered listener. The stop flag and session are
 * volatile, because shutdown runs on another thread and reads the session to close it.
 */
package net.mibetix.pos.satellite.service.client;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

/**
 * A WebSocket client thread: keeps a connection to the URI open, reconnecting every 10 seconds
 * while it is down, and hands its events and text messages to the listeners.
 */
public class WebSocketClient extends Thread {

    private final String uri;
    /**
     * A copy-on-write list, so listeners can be added or removed while events are being delivered
     * on other threads.
     */
    private final List<IWebSocketClientListener> listeners = new CopyOnWriteArrayList<IWebSocketClientListener>();
    private volatile boolean stop;
    private volatile Session session;

    public WebSocketClient(String uri) {
        this.uri = uri;
        this.setName("WebSocketClient");
        // As a daemon thread, it does not keep the JVM alive on its own.
        this.setDaemon(true);
    }

    public void addListener(IWebSocketClientListener l) {
        this.listeners.add(l);
    }

    public void removeListener(IWebSocketClientListener l) {
        this.listeners.remove(l);
    }

    @Override
    public void run() {
        while (!this.stop) {
            Session s = this.session;
            // A close is only noticed here, so reconnecting can take up to 10 seconds after the
            // connection drops.
            if (s == null || !s.isOpen()) {
                try {
                    this.session = ContainerProvider.getWebSocketContainer().connectToServer(new ClientEndpoint(), ClientEndpointConfig.Builder.create().build(), URI.create(this.uri));
                }
                catch (Exception ex) {
                    // A failed connect goes to the listeners as an error, and the loop tries again
                    // after the wait.
                    for (IWebSocketClientListener l : this.listeners) {
                        l.processError(ex);
                    }
                }
            }
            synchronized (this) {
                try {
                    // Checking stop while holding the lock means a shutdown that happens before
                    // the wait skips it, and one that happens during the wait wakes it through
                    // notifyAll.
                    if (!this.stop) {
                        this.wait(10000);
                    }
                }
                catch (InterruptedException iex) {
                    // An interrupt ends the thread without closing the session.
                    return;
                }
            }
        }
    }

    public void shutdown() {
        this.stop = true;
        synchronized (this) {
            this.notifyAll();
        }
        Session s = this.session;
        if (s != null) {
            try {
                // Errors on close are ignored, because the thread is stopping anyway.
                s.close();
            }
            catch (Exception ex) {
            }
        }
    }

    private class ClientEndpoint extends Endpoint {

        @Override
        public void onOpen(Session s, EndpointConfig config) {
            // Only whole text messages are handled. The handler is registered before the listeners
            // hear of the open session.
            s.addMessageHandler(new MessageHandler.Whole<String>() {
                @Override
                public void onMessage(String message) {
                    for (IWebSocketClientListener l : WebSocketClient.this.listeners) {
                        l.processMessage(message);
                    }
                }
            });
            for (IWebSocketClientListener l : WebSocketClient.this.listeners) {
                l.processOpen(s);
            }
        }

        @Override
        public void onClose(Session s, CloseReason reason) {
            for (IWebSocketClientListener l : WebSocketClient.this.listeners) {
                l.processClose(reason);
            }
        }

        @Override
        public void onError(Session s, Throwable t) {
            for (IWebSocketClientListener l : WebSocketClient.this.listeners) {
                l.processError(t);
            }
        }
    }
}
