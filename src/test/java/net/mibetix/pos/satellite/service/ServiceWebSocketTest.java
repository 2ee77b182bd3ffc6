/*
 * Connects a websocket client to the freshly started service and reads messages until it has seen
 * XMLBackup progress, the start of StoreTseDataToDB and a finish notice after that start. The
 * client queues each text message, and the test thread takes them with a 30-second timeout each,
 * so a silent socket ends the loop and fails the assertion instead of hanging.
 */
package net.mibetix.pos.satellite.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpoint;
import javax.websocket.ContainerProvider;
import javax.websocket.OnMessage;
import javax.websocket.Session;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A client of /satellitews that connects right after the start gets the task status notifications
 * of init's tasks: the progress of the XML backup, then the start and finish of StoreTseDataToDB.
 */
class ServiceWebSocketTest extends ServiceTestBase {

    @BeforeAll
    static void start() throws Exception {
        startService(365);
    }

    @ClientEndpoint
    public static class Client {
        final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

        @OnMessage
        public void onMessage(String message) {
            this.messages.add(message);
        }
    }

    @Test
    void clientReceivesTaskStatus() throws Exception {
        Client client = new Client();
        Session ws = ContainerProvider.getWebSocketContainer().connectToServer(client, URI.create("ws://127.0.0.1:" + port + "/satellitews"));
        boolean backupProgress = false;
        boolean tseStarted = false;
        boolean finished = false;
        String m;
        while (!(backupProgress && tseStarted && finished) && (m = client.messages.poll(30, TimeUnit.SECONDS)) != null) {
            String s = m.replace(" ", "");
            // Spaces are removed first so the patterns do not depend on the JSON's spacing;
            // progress must read digits/digits, such as 3/12.
            backupProgress |= s.matches(".*\"name\":\"XMLBackup\",\"active\":true,\"type\":\"info\",\"msg\":\"\\d+/\\d+\".*");
            // Here active is the string "true", while the backup pattern expects the boolean.
            tseStarted |= s.equals("{\"notify\":\"start_task_status\",\"task\":{\"name\":\"StoreTseDataToDB\",\"active\":\"true\"}}");
            // A finish counts only after the TSE task's start has been seen, so a finish notice
            // from an earlier task does not end the wait.
            finished |= tseStarted && s.equals("{\"notify\":\"finish_task_status\"}");
        }
        ws.close();
        assertTrue(backupProgress && tseStarted && finished);
    }
}
