package net.torromex.smartclass.teacher;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The other side of the classroom in a test: a socket.io client on the stand-in's relay that
 * joins a class or box room as the classroom PC, the box or a student would, records what the room
 * sends, and sends events into the room in the app's framing ({ws_event, ws_group, emitType, ws_data}).
 */
public final class ClassPeer {
    private final Socket socket;
    private final List<String[]> received = new ArrayList<>();

    public ClassPeer() throws Exception {
        IO.Options options = new IO.Options();
        options.path = "/socket/socket.io";
        options.forceNew = true;
        socket = IO.socket(AppFlow.server().socketUrl() + "/socket", options);
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
            }
        });
        socket.connect();
        long end = System.currentTimeMillis() + 5000;
        while (!socket.connected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Joins a room ("join_group" for a class, "join_box_group" for a box), once the relay confirms it, recording the given events. */
    public ClassPeer join(String emitType, String group, String... events) throws Exception {
        for (final String event : events) {
            socket.on(event, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    synchronized (received) {
                        received.add(new String[]{event, args.length > 0 ? String.valueOf(args[0]) : ""});
                    }
                }
            });
        }
        final CountDownLatch joined = new CountDownLatch(1);
        socket.once(emitType + "_done", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                joined.countDown();
            }
        });
        send(emitType, group, emitType, new JSONObject());
        joined.await(5, TimeUnit.SECONDS);
        return this;
    }

    /** Sends an event (a JSON object or array) to the others in the room, as the PC, the box or a student does. */
    public void emit(String group, String event, Object data) throws Exception {
        send("emit_group", group, event, data);
    }

    private void send(String emitType, String group, String event, Object data) throws Exception {
        JSONObject message = new JSONObject();
        message.put("ws_event", event);
        message.put("ws_group", group);
        message.put("emitType", emitType);
        message.put("ws_data", data);
        socket.emit("socket.io", message);
    }

    /** The payload of the first recorded event of that name, waiting (and running the app's main looper) until it arrives. */
    public String await(final String event, long timeoutMs) throws Exception {
        return await(event, "", timeoutMs);
    }

    /** The payload of the first recorded event of that name whose payload contains the given part, waiting for it. */
    public String await(final String event, final String part, long timeoutMs) throws Exception {
        final String[] found = new String[1];
        AppFlow.waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (received) {
                    for (String[] e : received) {
                        if (e[0].equals(event) && e[1].contains(part)) {
                            found[0] = e[1];
                            return true;
                        }
                    }
                }
                return false;
            }
        }, timeoutMs);
        return found[0];
    }

    public void close() {
        socket.disconnect();
        socket.close();
    }
}
