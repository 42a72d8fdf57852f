// Stand-in for the socket.io chat host (FootballActivity.chatHost) used by app.match2.ChatFragment:
// one room per match, messages, votes, removal and moderation, all kept in memory.
package stubs;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ChatServer {
    /** Socket.io path the app sets in its IO options. */
    static final String PATH = "/newchat";
    static final int OK = 1, UNKNOWN = -1, BANNED = -2, DISABLED = -3, AUTH = -4, NOT_ADMIN = -5;

    private static final ObjectMapper JSON = new ObjectMapper();

    private final SocketIOServer server;
    private final int port;
    /** Admins by registration id (gcm), pid or "nw:pid", from the system property chat.admins. */
    private final Set<String> admins;
    private final Map<String, List<Msg>> rooms = new HashMap<>();
    /** user key ("nw:pid") -> banned until (ms). */
    private final Map<String, Long> bans = new HashMap<>();
    /** user key -> maniatoken issued by this server. */
    private final Map<String, String> maniaTokens = new HashMap<>();
    private int lastId;

    private static final class Msg {
        String id, room, key, pid, nw, gcm, un, image, text, postedAt;
        long time;
        boolean removed;
        final Map<String, Integer> votes = new HashMap<>();
    }

    private interface Handler {
        int handle(SocketIOClient client, JsonNode req, String user, Map<String, Object> reply);
    }

    private ChatServer(int port) {
        this.port = port;
        admins = new HashSet<>(Arrays.asList(System.getProperty("chat.admins", "").split("\\s*,\\s*")));
        admins.remove("");
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setContext(PATH);
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addEventListener("joinroom", String.class, (client, data, ack) -> joinRoom(client, data, ack));
        on("post_message", false, this::postMessage);
        on("post_vote", false, this::postVote);
        on("remove_message", false, this::removeMessage);
        on("admin_remove_message", true, this::adminRemoveMessage);
        on("admin_change_message", true, this::adminChangeMessage);
        on("admin_ban_user", true, (c, r, u, reply) -> ban(r, true));
        on("admin_unban_user", true, (c, r, u, reply) -> ban(r, false));
    }

    public static ChatServer start(int port) {
        for (int tries = 0; ; tries++) {
            int p = port;
            try {
                if (p == 0) {
                    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                        p = s.getLocalPort();
                    }
                }
                ChatServer chat = new ChatServer(p);
                chat.server.start();
                return chat;
            } catch (Exception e) {
                if (port != 0 || tries >= 5) {
                    throw new IllegalStateException("chat server cannot listen on port " + p, e);
                }
            }
        }
    }

    public int port() {
        return port;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] a) {
        ChatServer chat = start(a.length > 0 ? Integer.parseInt(a[0]) : 8090);
        System.out.println("chat server on " + chat.url() + " path " + PATH);
    }

    /**
     * Registers a client event whose payload is a JSON string and whose ack is (code, {user}).
     * Credentials are checked first: pid and token must be present, and a maniatoken issued to
     * another user fails (-4). Admin events need an admin (-5), others an unbanned user (-2).
     */
    private void on(String event, boolean admin, Handler handler) {
        server.addEventListener(event, String.class, (client, data, ack) -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            int code;
            synchronized (this) {
                try {
                    JsonNode req = JSON.readTree(data);
                    String user = authenticate(req);
                    if (user == null) {
                        code = AUTH;
                    } else {
                        reply.put("user", userBlock(user, req));
                        if (Boolean.getBoolean("chat.disabled")) {
                            code = DISABLED;
                        } else if (admin && !isAdmin(user, text(req, "gcm"))) {
                            code = NOT_ADMIN;
                        } else if (!admin && isBanned(user)) {
                            code = BANNED;
                        } else {
                            code = handler.handle(client, req, user, reply);
                        }
                    }
                } catch (Exception e) {
                    code = UNKNOWN;
                }
            }
            ack.sendAckData(code, reply);
        });
    }

    private synchronized void joinRoom(SocketIOClient client, String data, AckRequest ack) {
        Map<String, Object> reply = new LinkedHashMap<>();
        int code = OK;
        String room = null;
        String user = null;
        try {
            JsonNode req = JSON.readTree(data);
            room = text(req, "matchid");
            if (!text(req, "pid").isEmpty()) {
                user = authenticate(req);
                code = user == null ? AUTH : OK;
            }
            if (user != null) {
                client.set("user", user);
                reply.put("user", userBlock(user, req));
            } else {
                client.del("user");
            }
        } catch (Exception e) {
            code = UNKNOWN;
        }
        for (String old : client.getAllRooms()) {
            if (!old.isEmpty()) {
                client.leaveRoom(old);
            }
        }
        if (room == null || room.isEmpty()) {
            client.del("room");
            reply.put("messages", new ArrayList<String>());
            ack.sendAckData(UNKNOWN, reply);
            return;
        }
        client.set("room", room);
        client.joinRoom(room);
        reply.put("messages", list(room, user));
        ack.sendAckData(code, reply);
    }

    private int postMessage(SocketIOClient client, JsonNode req, String user, Map<String, Object> reply) {
        String room = client.get("room");
        String text = text(req, "m").trim();
        if (room == null || text.isEmpty()) {
            return UNKNOWN;
        }
        Msg msg = new Msg();
        msg.id = String.valueOf(++lastId);
        msg.room = room;
        msg.key = user;
        msg.pid = text(req, "pid");
        msg.nw = text(req, "nw");
        msg.gcm = text(req, "gcm");
        msg.un = text(req, "un");
        msg.image = text(req, "image");
        msg.text = text;
        msg.postedAt = text(req, "t");
        msg.time = System.currentTimeMillis();
        rooms.computeIfAbsent(room, r -> new ArrayList<>()).add(msg);
        pushMessage(msg);
        return OK;
    }

    private int postVote(SocketIOClient client, JsonNode req, String user, Map<String, Object> reply) {
        Msg msg = find(client, req);
        int rating = req.path("rating").asInt();
        if (msg == null || msg.removed || msg.key.equals(user) || (rating != 1 && rating != -1)) {
            return UNKNOWN;
        }
        msg.votes.put(user, rating);
        pushMessage(msg);
        return OK;
    }

    private int removeMessage(SocketIOClient client, JsonNode req, String user, Map<String, Object> reply) {
        Msg msg = find(client, req);
        if (msg == null || !msg.key.equals(user)) {
            return UNKNOWN;
        }
        return remove(msg);
    }

    private int adminRemoveMessage(SocketIOClient client, JsonNode req, String user, Map<String, Object> reply) {
        Msg msg = find(client, req);
        return msg == null ? UNKNOWN : remove(msg);
    }

    private int adminChangeMessage(SocketIOClient client, JsonNode req, String user, Map<String, Object> reply) {
        Msg msg = find(client, req);
        String text = text(req, "m").trim();
        if (msg == null || msg.removed || text.isEmpty()) {
            return UNKNOWN;
        }
        msg.text = text;
        pushMessage(msg);
        return OK;
    }

    /** Bans for banDuration days, or lifts the ban, of the user named by userToBanUid (or nw and id). */
    private int ban(JsonNode req, boolean ban) {
        String target = text(req, "userToBanUid");
        if (target.isEmpty() && !text(req, "userToBanId").isEmpty()) {
            target = text(req, "userToBanNw") + ":" + text(req, "userToBanId");
        }
        if (target.isEmpty()) {
            return UNKNOWN;
        }
        if (ban) {
            int days;
            try {
                days = Integer.parseInt(text(req, "banDuration"));
            } catch (NumberFormatException e) {
                return UNKNOWN;
            }
            if (days <= 0) {
                return UNKNOWN;
            }
            bans.put(target, System.currentTimeMillis() + days * 86_400_000L);
        } else if (bans.remove(target) == null) {
            return UNKNOWN;
        }
        for (Map.Entry<String, List<Msg>> room : rooms.entrySet()) {
            final String key = target;
            if (room.getValue().stream().anyMatch(m -> m.key.equals(key))) {
                for (SocketIOClient c : server.getRoomOperations(room.getKey()).getClients()) {
                    c.sendEvent("update_messages", list(room.getKey(), c.get("user")));
                }
            }
        }
        return OK;
    }

    private int remove(Msg msg) {
        if (msg.removed) {
            return UNKNOWN;
        }
        msg.removed = true;
        server.getRoomOperations(msg.room).sendEvent("removed_message", msg.id);
        return OK;
    }

    /** Sends the message to each client in its room, with that client's own vote. */
    private void pushMessage(Msg msg) {
        for (SocketIOClient c : server.getRoomOperations(msg.room).getClients()) {
            c.sendEvent("incoming_message", json(msg, c.get("user")));
        }
    }

    private Msg find(SocketIOClient client, JsonNode req) {
        String mid = text(req, "mid");
        for (Msg m : rooms.getOrDefault(client.<String>get("room"), List.of())) {
            if (m.id.equals(mid)) {
                return m;
            }
        }
        return null;
    }

    private List<String> list(String room, String viewer) {
        List<String> out = new ArrayList<>();
        for (Msg m : rooms.getOrDefault(room, List.of())) {
            out.add(json(m, viewer));
        }
        return out;
    }

    /** A message as the JSON string the app parses, seen by the given user (may be null). */
    private String json(Msg m, String viewer) {
        ObjectNode o = JSON.createObjectNode();
        o.put("id", m.id);
        o.put("un", m.un);
        o.put("image", m.image);
        o.put("m", m.removed ? "" : m.text);
        o.put("pid", m.pid);
        o.put("nw", m.nw);
        o.put("uid", m.key);
        o.put("isAdmin", isAdmin(m.key, m.gcm) ? 1 : 0);
        if (isBanned(m.key)) {
            o.put("bannedUser", 1);
        }
        o.put("rating", m.votes.values().stream().mapToInt(Integer::intValue).sum());
        o.put("userVote", viewer == null ? 0 : m.votes.getOrDefault(viewer, 0));
        o.put("votingDisabled", m.removed ? 1 : 0);
        o.put("removed", m.removed ? 1 : 0);
        o.put("time", String.valueOf(m.time / 1000));
        o.put("t", String.valueOf(m.time));
        o.put("user_posted_time", m.postedAt);
        o.put("delivered", 1);
        return o.toString();
    }

    /** The user key "nw:pid" of a request with credentials, or null when they are missing or wrong. */
    private String authenticate(JsonNode req) {
        String pid = text(req, "pid");
        if (pid.isEmpty() || text(req, "token").isEmpty()) {
            return null;
        }
        String user = text(req, "nw") + ":" + pid;
        String token = text(req, "maniatoken");
        if (!token.isEmpty() && maniaTokens.containsValue(token) && !token.equals(maniaTokens.get(user))) {
            return null;
        }
        return user;
    }

    private Map<String, Object> userBlock(String user, JsonNode req) {
        Map<String, Object> block = new LinkedHashMap<>();
        block.put("admin", isAdmin(user, text(req, "gcm")) ? 1 : 0);
        block.put("maniatoken", maniaTokens.computeIfAbsent(user, u -> UUID.randomUUID().toString()));
        return block;
    }

    private boolean isAdmin(String user, String gcm) {
        return admins.contains(user) || admins.contains(user.substring(user.indexOf(':') + 1))
                || (gcm != null && !gcm.isEmpty() && admins.contains(gcm));
    }

    private boolean isBanned(String user) {
        Long until = bans.get(user);
        return until != null && until > System.currentTimeMillis();
    }

    private static String text(JsonNode req, String field) {
        JsonNode v = req.get(field);
        return v == null || v.isNull() ? "" : v.asText();
    }
}
