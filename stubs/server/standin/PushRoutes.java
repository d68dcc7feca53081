/*
 * Queues pushes for each device token and hands them over when that token fetches. A fetch first
 * runs every clock source for each user whose last token matches, so pushes those sources send
 * during that same call are included before the queue is emptied. A renewal only records a fresh
 * token for an existing one, and the next fetch by the old token returns it once and then forgets
 * it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import static standin.StandInServer.*;

/**
 * The stand-in's side of the push transport, as Firebase Cloud Messaging would be: the device
 * token each user signed in with last, the pushes kept for each token until its device fetches
 * them (/push/fetch, which the app's stand-in transport calls), and tokens the service renews.
 */
public class PushRoutes {

    /** The pushes' flags, as the app reads them. */
    static final int RIDE_ENDED = 3, DRIVER_ARRIVED = 6, SPLIT_FARE_REQUEST = 50, CARPOOL_NEW_REQUEST = 60,
        CARPOOL_RIDE_UPDATE = 61;

    private final StandInServer s;
    /** The device token each user signed in with last, by user id. */
    public final Map<Integer, String> tokens = new HashMap<>();
    /** The pushes waiting for each token, oldest first: each is the push's data. */
    final Map<String, List<JsonObject>> waiting = new HashMap<>();
    /** Renewed tokens: a device still on the old one is given the new one on its next fetch. */
    private final Map<String, String> renewed = new HashMap<>();
    /** What sends pushes as time passes: each looks at the user's rides when the user's device asks. */
    final List<Consumer<User>> clockSources = new ArrayList<>();

    private PushRoutes(StandInServer s) {
        this.s = s;
    }

    static PushRoutes register(StandInServer s) {
        PushRoutes r = new PushRoutes(s);
        s.route("/push/fetch", r::fetch);
        s.route("/push/renew_token", p -> {
            String token = p.getOrDefault("device_token", "");
            if (!r.tokens.containsValue(token)) return failed("No device has this token.");
            r.renewed.put(token, UUID.randomUUID().toString());
            return answer(ACTION_COMPLETE, "");
        });
        return r;
    }

    /** The pushes kept for the device's token, which it takes; a renewed token comes with them. */
    private JsonObject fetch(Map<String, String> p) {
        String token = p.getOrDefault("device_token", "");
        for (Map.Entry<Integer, String> entry : tokens.entrySet()) {
            if (!entry.getValue().equals(token)) continue;
            User user = s.userById(entry.getKey());
            if (user != null) clockSources.forEach(source -> source.accept(user));
        }
        JsonObject answer = answer(ACTION_COMPLETE, "");
        JsonArray pushes = new JsonArray();
        for (JsonObject push : waiting.getOrDefault(token, List.of())) pushes.add(push);
        waiting.remove(token);
        answer.add("pushes", pushes);
        String newer = renewed.remove(token);
        if (newer != null) answer.addProperty("new_token", newer);
        return answer;
    }

    /** A sign-in call that carried a device token makes it the user's. */
    void noteToken(Map<String, String> p, JsonObject answer) {
        String token = p.get("device_token");
        if (token == null || token.isEmpty()) return;
        User user = s.userFor(p.get("access_token"));
        JsonObject data = answer.has("user_data") && answer.get("user_data").isJsonObject() ? answer.getAsJsonObject("user_data") : null;
        if (user == null && data != null && data.has("auth_key")) user = s.userFor(sha256(data.get("auth_key").getAsString() + AUTH_SECRET_KEY));
        if (user != null) tokens.put(user.userId, token);
    }

    /**
     * Sends a push to the device the user signed in on last, if any: its flag, the title and
     * message of its notification, and the fields its screen reads, all as text.
     */
    void send(int userId, int flag, String title, String message, JsonObject fields) {
        String token = tokens.get(userId);
        if (token == null) return;
        JsonObject push = new JsonObject();
        if (fields != null) {
            for (Map.Entry<String, com.google.gson.JsonElement> field : fields.entrySet()) {
                push.addProperty(field.getKey(), field.getValue().getAsString());
            }
        }
        push.addProperty("flag", String.valueOf(flag));
        push.addProperty("title", title);
        push.addProperty("message", message);
        waiting.computeIfAbsent(token, k -> new ArrayList<>()).add(push);
        log("push to user " + userId + ": " + push);
    }
}
