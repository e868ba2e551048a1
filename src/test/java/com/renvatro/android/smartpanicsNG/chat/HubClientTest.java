/*
 * Exercises WebSocketHubConnectionP2 against a MockWebServer scripted to answer negotiate, upgrade
 * to a WebSocket and reply once the client sends its first frame. The client's listener and a
 * ReceiveMessage subscription both append to one thread-safe event list. The test checks the order
 * of those events, the single frame the client sent, the paths and Authorization headers of both
 * requests, and that invoke throws both before connect and after the server closes.
 */
package com.renvatro.android.smartpanicsNG.chat;

import static com.renvatro.android.smartpanicsNG.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selderen.dotnetcoresignalrclientjava.HubConnectionListener;
import com.selderen.dotnetcoresignalrclientjava.HubMessage;
import com.selderen.dotnetcoresignalrclientjava.WebSocketHubConnectionP2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HubClientTest {
    /**
     * Terminator appended after every JSON frame in both directions, as the expected handshake
     * frame shows.
     */
    private static final String RS = "\u001e";
    /**
     * Copy-on-write because socket callbacks append from the client's threads while the test
     * thread reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private WebSocketHubConnectionP2 hub(String url) {
        // Both the negotiate request and the socket request must carry the second argument as
        // their Authorization header.
        WebSocketHubConnectionP2 hub = new WebSocketHubConnectionP2(url + "/sgChat/ChatHub", "OAuth_Token=token-abc");
        hub.addListener(new HubConnectionListener() {
            public void onConnected() { events.add("connected"); }
            public void onDisconnected() { events.add("disconnected"); }
            public void onMessage(HubMessage m) { events.add(m.getTarget() + " " + Arrays.toString(m.getArguments())); }
            public void onError(Exception e) { events.add("error " + e.getMessage()); }
        });
        // The subscription records argument 1 of each ReceiveMessage invocation; the invocation
        // for the Otro target reaches only onMessage.
        hub.subscribeToEvent("ReceiveMessage", m -> events.add("event " + m.getArguments()[1]));
        return hub;
    }

    /**
     * invoke must throw a RuntimeException when there is no live connection; reaching fail means
     * it was accepted.
     */
    private static void assertNotConnected(WebSocketHubConnectionP2 hub) {
        try {
            hub.invoke("SendMessage", "17", "Hola");
            fail("invoke without a connection");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void hubNegotiatesHandshakesDeliversInvocationsAndClosesOnServerClose() throws Exception {
        List<String> frames = new CopyOnWriteArrayList<>();
        MockWebServer scripted = new MockWebServer();
        // Answers negotiate with connectionId "c 1", which must come back form-encoded as id=c+1
        // on the socket URL.
        scripted.enqueue(new MockResponse().setBody("{\"connectionId\":\"c 1\"}"));
        scripted.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) {
                // Sent on the client's first frame, which must be the json protocol handshake.
                frames.add(text);
                // The first reply holds an empty handshake response, a type 6 frame that must
                // raise no event, and a ReceiveMessage invocation. The second holds another
                // invocation and a type 7 frame whose error text reaches onError before the
                // disconnect.
                ws.send("{}" + RS + "{\"type\":6}" + RS + "{\"type\":1,\"target\":\"ReceiveMessage\",\"arguments\":[\"900\",\"uno\"]}" + RS);
                ws.send("{\"type\":1,\"target\":\"Otro\",\"arguments\":[\"900\",\"dos\"]}" + RS + "{\"type\":7,\"error\":\"cerrado\"}" + RS);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Answers the client's close so the closing handshake completes and onDisconnected
                // fires.
                ws.close(1000, null);
            }
        }));
        // Port 0 lets the system pick a free port.
        scripted.start(InetAddress.getByName("127.0.0.1"), 0);
        WebSocketHubConnectionP2 hub = hub("http://127.0.0.1:" + scripted.getPort());
        assertNotConnected(hub);
        hub.connect();
        // The disconnect is the last expected event, so once it is seen, all the others must
        // already be recorded and in order.
        waitUntil(() -> events.contains("disconnected"));
        assertEquals(Arrays.asList("connected", "ReceiveMessage [\"900\", \"uno\"]", "event \"uno\"",
                "Otro [\"900\", \"dos\"]", "error cerrado", "disconnected"), events);
        assertEquals(Arrays.asList("{\"protocol\":\"json\",\"version\":1}" + RS), frames);
        RecordedRequest negotiate = scripted.takeRequest();
        assertEquals("POST /sgChat/ChatHub/negotiate", negotiate.getMethod() + " " + negotiate.getPath());
        RecordedRequest socket = scripted.takeRequest();
        // The socket request follows negotiate and carries the negotiated id as a query.
        assertEquals("/sgChat/ChatHub?id=c+1", socket.getPath());
        assertTrue(negotiate.getHeader("Authorization").equals("OAuth_Token=token-abc")
                && socket.getHeader("Authorization").equals("OAuth_Token=token-abc"));
        assertNotConnected(hub);
        scripted.shutdown();
    }
}
