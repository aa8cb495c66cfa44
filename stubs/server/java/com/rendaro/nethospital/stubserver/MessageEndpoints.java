package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Endpoints of the server stand-in for the user's messages and invitations. Every user's box
 * starts with the notices of message-notices.json; send adds a message (what the server does on
 * an order or consult event), and the box counts as read once its first page is fetched.
 */
public final class MessageEndpoints {
    private static final Map<StubServer, MessageEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<StubServer, MessageEndpoints>());

    private final StubServer server;
    /** userId -> the user's messages, newest first. */
    private final Map<String, List<JsonObject>> boxes = new HashMap<>();
    private final Set<String> unread = new HashSet<>();
    private int nextId = 1;

    private MessageEndpoints(StubServer server) {
        this.server = server;
    }

    /** The message state of a server. */
    public static MessageEndpoints of(StubServer server) {
        return BY_SERVER.get(server);
    }

    /** Puts a new unread message at the top of the user's box. */
    public synchronized void send(String userId, String category, String categoryCn, String content,
                                  String jumpType, String jumpValue) {
        Date now = new Date();
        JsonObject message = new JsonObject();
        message.addProperty("content", content);
        message.addProperty("image", "");
        message.addProperty("jumpType", jumpType);
        message.addProperty("jumpValue", jumpValue);
        JsonArray list = new JsonArray();
        list.add(message);
        JsonObject group = new JsonObject();
        group.addProperty("id", String.valueOf(nextId++));
        group.addProperty("category", category);
        group.addProperty("categoryCn", categoryCn);
        group.addProperty("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(now));
        group.addProperty("addTimeCn", new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(now));
        group.add("list", list);
        box(userId).add(0, group);
        unread.add(userId);
    }

    /** Whether the user has messages not yet listed. */
    public synchronized boolean hasUnRead(String userId) {
        box(userId);
        return unread.contains(userId);
    }

    private synchronized List<JsonObject> box(String userId) {
        List<JsonObject> box = boxes.get(userId);
        if (box == null) {
            box = new ArrayList<>();
            boxes.put(userId, box);
            for (JsonElement notice : server.data("message-notices.json").getAsJsonArray()) {
                JsonObject n = notice.getAsJsonObject();
                send(userId, n.get("category").getAsString(), n.get("categoryCn").getAsString(),
                        n.get("content").getAsString(), n.get("jumpType").getAsString(), n.get("jumpValue").getAsString());
            }
        }
        return box;
    }

    static void register(final StubServer server) {
        final MessageEndpoints messages = new MessageEndpoints(server);
        BY_SERVER.put(server, messages);

        server.register("/api/message/getNewMessageList", call -> {
            Account user = call.requireUser();
            JsonArray all = new JsonArray();
            synchronized (messages) {
                for (JsonObject group : messages.box(user.userId)) {
                    all.add(group);
                }
                if (call.intParam("page", 1) == 1) {
                    messages.unread.remove(user.userId);
                }
            }
            return call.page(all, 10);
        });
        server.register("/api/message/hasUnReadMessage", call -> {
            Account user = call.requireUser();
            JsonObject data = new JsonObject();
            synchronized (messages) {
                messages.box(user.userId);
                data.addProperty("hasUnRead", messages.unread.contains(user.userId));
            }
            return data;
        });

        // the user's invitation: a link to the invite page that names the user
        server.register("/api/invite/getInviteRewardPatient", call -> {
            Account user = call.requireUser();
            JsonObject invite = server.data("invite.json").getAsJsonObject();
            String name = user.nickname == null || user.nickname.isEmpty() ? user.userName : user.nickname;
            String url = call.url("/h5/invite.html?inviter=" + user.userId);
            JsonObject patient = new JsonObject();
            patient.addProperty("patientInviteInfoShow", invite.get("patientInviteInfoShow").getAsString());
            patient.addProperty("title", invite.get("title").getAsString());
            patient.addProperty("urlContent", invite.get("urlContent").getAsString().replace("{name}", name));
            patient.addProperty("smsContent", invite.get("smsContent").getAsString().replace("{name}", name) + url);
            patient.addProperty("longurl", url);
            patient.addProperty("tinyurl", url);
            JsonObject data = new JsonObject();
            data.add("urlPatient", patient);
            return data;
        });
    }
}
