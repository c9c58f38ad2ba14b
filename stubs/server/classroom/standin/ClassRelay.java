package classroom.standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the classroom PC/box socket.io server (netty-socketio): namespace /socket at path
 * /socket/socket.io. Every message arrives on the event "socket.io" as
 * {ws_event, ws_group, emitType, ws_data}. join_group / join_box_group put the client into the room
 * ws_group and answer join_group_done (the class's store state) / join_box_group_done (the screen
 * list and vice-screen info); emit_group / emit_vice relay ws_data under ws_event to the others in
 * the room, after applying it to the class or box state (SchoolApi); an event carrying originId and
 * eventTime is acknowledged to its sender with socketIO_server_rsp; the box then (100 ms later, as
 * the relayed event reaches it) answers a vice-screen switch with vice_info and a rush answer's
 * start and close to the whole box room.
 */
final class ClassRelay {
    private final SocketIOServer server;
    private final SchoolApi api;
    private final Gson gson = new Gson();

    ClassRelay(SchoolApi api, int port) {
        this.api = api;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setContext("/socket/socket.io");
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        server = new SocketIOServer(config);
        SocketIONamespace ns = server.addNamespace("/socket");
        ns.addEventListener("socket.io", Map.class, (client, msg, ack) -> onMessage(ns, client, msg));
        server.start();
    }

    void stop() {
        server.stop();
    }

    private void onMessage(SocketIONamespace ns, SocketIOClient client, Map<?, ?> msg) {
        String group = text(msg.get("ws_group"));
        String event = text(msg.get("ws_event"));
        Object data = msg.get("ws_data");
        if (group.isEmpty()) return;
        switch (text(msg.get("emitType"))) {
            case "join_group":
                client.joinRoom(group);
                client.sendEvent("join_group_done", done(api.classState(group)));
                break;
            case "join_box_group":
                client.joinRoom(group);
                client.sendEvent("join_box_group_done", done(api.boxState(group)));
                break;
            case "emit_group":
            case "emit_vice": {
                JsonObject d = toJson(data);
                api.classEvent(group, event, d);
                String[] answer = api.boxEvent(group, event, d);
                ns.getRoomOperations(group).sendEvent(event, client, data == null ? "{}" : data);
                if (d.has("originId") && d.has("eventTime")) {
                    JsonObject rsp = new JsonObject();
                    rsp.addProperty("eventName", event);
                    rsp.addProperty("data", d.toString());
                    client.sendEvent("socketIO_server_rsp", rsp.toString());
                }
                if (answer != null) {
                    // the box answers once the relayed event has reached it, after the server's acknowledgement
                    CompletableFuture.delayedExecutor(100, TimeUnit.MILLISECONDS)
                            .execute(() -> ns.getRoomOperations(group).sendEvent(answer[0], answer[1]));
                }
                break;
            }
            default:
        }
    }

    private static String done(String store) {
        JsonObject o = new JsonObject();
        o.addProperty("status", store == null ? "fail" : "ok");
        o.addProperty("store", store == null ? "" : store);
        o.addProperty("time", System.currentTimeMillis());
        return o.toString();
    }

    /** ws_data arrives as an object, or as a string holding JSON. */
    private JsonObject toJson(Object data) {
        JsonElement e = null;
        if (data instanceof String) {
            try {
                e = JsonParser.parseString((String) data);
            } catch (RuntimeException ignored) {
                // not JSON: nothing to apply
            }
        } else if (data != null) {
            e = gson.toJsonTree(data);
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }
}
