/*
 * Stand-in for the Twitter API, which can't be had: the OAuth 1.0a token exchange and the REST calls
 * twitter4j makes (statuses/update, statuses/home_timeline, friendships/create). Signatures are not
 * checked; tokens, statuses and follows live in memory.
 */
package com.sytedor.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;

import org.json.*;

public class TwitterApi {
    public static final String SCREEN_NAME = "iris_user";
    /** Texts posted through statuses/update, oldest first. */
    public final List<String> statuses = Collections.synchronizedList(new ArrayList<>());
    /** Screen names followed through friendships/create. */
    public final List<String> follows = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> requestTokens = new ConcurrentHashMap<>(); // token -> callback
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();  // token -> secret
    private final List<Long> postedAt = Collections.synchronizedList(new ArrayList<>());
    private final AtomicLong ids = new AtomicLong(1000);

    /** The URL the sign-in page leads to for a request token: granted (with a verifier) or denied. */
    public String callbackFor(String requestToken, boolean allow) {
        String cb = requestTokens.getOrDefault(requestToken, "iris://twitter-callback");
        return cb + (cb.contains("?") ? "&" : "?") + (allow ? "oauth_token=" + requestToken
                + "&oauth_verifier=v-" + requestToken : "denied=" + requestToken);
    }

    void handle(HttpExchange ex, String path, Map<String, String> p) throws Exception {
        Map<String, String> oauth = oauthHeader(ex.getRequestHeaders().getFirst("Authorization"));
        oauth.putAll(p);
        String token = oauth.get("oauth_token");
        switch (path) {
            case "oauth/request_token": {
                // Tokens here are counter values and the verifier is "v-" plus the request token,
                // where Twitter issues opaque random strings for both.
                String t = "rt-" + ids.incrementAndGet();
                requestTokens.put(t, oauth.getOrDefault("oauth_callback", "iris://twitter-callback"));
                StubServer.send(ex, 200, "text/plain", "oauth_token=" + t + "&oauth_token_secret=rs-" + t + "&oauth_callback_confirmed=true");
                return;
            }
            case "oauth/authorize":
            case "oauth/authenticate":
                if (token == null || !requestTokens.containsKey(token)) {
                    StubServer.send(ex, 401, "text/html", "<html><body>Unknown request token</body></html>");
                    return;
                }
                StubServer.send(ex, 200, "text/html", "<html><body><h3>Let the app use your account?</h3>"
                        + "<a id='allow' href='" + callbackFor(token, true) + "'>Authorize app</a> "
                        + "<a id='deny' href='" + callbackFor(token, false) + "'>Cancel</a></body></html>");
                return;
            case "oauth/access_token": {
                if (token == null || requestTokens.remove(token) == null || !("v-" + token).equals(oauth.get("oauth_verifier"))) {
                    StubServer.send(ex, 401, "text/plain", "Invalid request token or verifier");
                    return;
                }
                String t = "1-at" + ids.incrementAndGet(), secret = "as-" + t;
                accessTokens.put(t, secret);
                StubServer.send(ex, 200, "text/plain", "oauth_token=" + t + "&oauth_token_secret=" + secret
                        + "&user_id=1&screen_name=" + SCREEN_NAME);
                return;
            }
            default:
        }
        if (token == null || !accessTokens.containsKey(token)) {
            StubServer.sendJson(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token\"}]}");
            return;
        }
        switch (path) {
            // Every text is stored, even a repeat, an over-long one or an empty one when status is
            // missing, where Twitter rejects duplicate and over-long statuses.
            case "1.1/statuses/update.json":
                postedAt.add(System.currentTimeMillis());
                statuses.add(p.getOrDefault("status", ""));
                StubServer.sendJson(ex, 200, status(statuses.size() - 1).toString());
                return;
            case "1.1/statuses/home_timeline.json": {
                JSONArray a = new JSONArray();
                // All stored posts come back, newest first, with ids that are list positions
                // counted from 1; count, since_id and max_id are ignored, though Twitter honours
                // them.
                for (int i = statuses.size() - 1; i >= 0; i--) a.put(status(i));
                StubServer.sendJson(ex, 200, a.toString());
                return;
            }
            case "1.1/friendships/create.json": {
                // Any name is accepted and recorded, where Twitter answers an error for a user
                // that does not exist.
                String name = p.getOrDefault("screen_name", p.getOrDefault("user_id", ""));
                follows.add(name);
                StubServer.sendJson(ex, 200, user(name).put("following", true).toString());
                return;
            }
            case "1.1/account/verify_credentials.json":
                StubServer.sendJson(ex, 200, user(SCREEN_NAME).toString());
                return;
            default:
                StubServer.sendJson(ex, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
        }
    }

    private JSONObject status(int i) throws Exception {
        return new JSONObject().put("id", i + 1).put("text", statuses.get(i)).put("user", user(SCREEN_NAME))
                .put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(postedAt.get(i))));
    }

    private static JSONObject user(String name) throws Exception {
        return new JSONObject().put("id", name.equals(SCREEN_NAME) ? 1 : Math.abs(name.hashCode()) + 2)
                .put("screen_name", name).put("name", name.equals(SCREEN_NAME) ? "Iris User" : name);
    }

    private static Map<String, String> oauthHeader(String h) {
        Map<String, String> m = new ConcurrentHashMap<>();
        if (h == null) return m;
        Matcher x = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(h);
        while (x.find()) m.put(x.group(1), URLDecoder.decode(x.group(2), StandardCharsets.UTF_8));
        return m;
    }
}
