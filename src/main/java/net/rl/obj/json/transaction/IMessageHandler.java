package net.rl.obj.json.transaction;

/** Sends a text to every WebSocket client of the service. */
public interface IMessageHandler {

    public void sendWSMessage(String message) throws Exception;

}
