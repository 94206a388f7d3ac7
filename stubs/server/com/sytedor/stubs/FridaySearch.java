/*
 * Stand-in for the Friday search server, which can't be had. Checks the request headers and
 * searches the small timeline in stubs/server-data/timeline.json (times stored as hours before now).
 */
package com.sytedor.stubs;

import com.joestelmach.natty.DateGroup;
import com.sun.net.httpserver.*;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;

import org.json.*;

class FridaySearch {
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    private static final List<String> COMMON = Arrays.asList(("who what when where which how many did do i me my was "
            + "were have has had the a an to from with in at on of all people places cities city been go went visit "
            + "visited talk talked spoke call called calls calling phoned rang message messages messaged text texts "
            + "texted sms is are any show last recent recently most times often").split(" "));
    private final JSONArray events;

    FridaySearch(JSONObject data) throws Exception {
        events = data.getJSONArray("events");
    }

    void handle(HttpExchange ex, Map<String, String> p) throws Exception {
        Headers h = ex.getRequestHeaders();
        String ts = h.getFirst("timestamp"), uuid = h.getFirst("uuid"), sig = h.getFirst("signature");
        if (h.getFirst("account") == null || h.getFirst("passkey") == null) {
            StubServer.sendJson(ex, 401, "{\"status\":{\"code\":401}}");
            return;
        }
        int code = ts == null ? 480 : uuid == null ? 481 : sig == null ? 488
                : !sig.equalsIgnoreCase(md5(ts + uuid + (h.getFirst("version") == null ? "" : h.getFirst("version")))) ? 487 : 200;
        JSONObject data = code == 200 ? search(p.getOrDefault("query", "")) : new JSONObject();
        if (code == 200 && data == null) code = 213;
        StubServer.sendJson(ex, 200, new JSONObject().put("status", new JSONObject().put("code", code))
                .put("data", data == null ? new JSONObject() : data).toString());
    }

    /** The answer's "data", or null when no event matches. */
    JSONObject search(String query) throws Exception {
        String q = query.toLowerCase(Locale.US).replaceAll("[^a-z0-9 ]", " ");
        List<String> w = Arrays.asList(q.trim().split("\\s+"));
        long now = System.currentTimeMillis(), from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        DateGroup g = StubServer.when(q);
        if (g != null) {   // the day natty names, or the week/month/year starting there
            Calendar c = Calendar.getInstance();
            c.setTime(g.getDates().get(0));
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            from = c.getTimeInMillis();
            String t = g.getText();
            int days = t.contains("week") ? 7 : t.contains("month") ? 31 : t.contains("year") ? 366 : 1;
            to = from + days * DAY;
            if (days > 1 && to > now - DAY) to = Math.max(to, now + 1);   // "last week" runs up to now
        }
        String kind = w.stream().anyMatch(x -> x.startsWith("call") || x.equals("phoned") || x.equals("rang")) ? "call"
                : w.stream().anyMatch(x -> x.startsWith("messag") || x.startsWith("text") || x.equals("sms")) ? "message" : null;
        List<String> names = new ArrayList<>(Arrays.asList((g == null ? q : q.replace(g.getText(), " ")).trim().split("\\s+")));
        names.removeAll(COMMON);   // words left name people or cities: then only their events count
        List<JSONObject> hits = new ArrayList<>();
        boolean byPerson = false, byCity = false;
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            long at = now - (long) (e.getDouble("hoursAgo") * HOUR);
            boolean person = e.has("person") && Arrays.stream(e.getString("person").toLowerCase(Locale.US).split(" ")).anyMatch(w::contains);
            boolean city = q.contains(e.getString("city").toLowerCase(Locale.US));
            if (at < from || at >= to || (kind != null && !kind.equals(e.getString("kind"))) || (!names.isEmpty() && !person && !city))
                continue;
            byPerson |= person;
            byCity |= city;
            hits.add(new JSONObject(e.toString()).put("at", at));
        }
        if (hits.isEmpty()) return null;
        hits.sort((a, b) -> Long.compare(b.optLong("at"), a.optLong("at")));
        Map<String, JSONObject> people = new LinkedHashMap<>(), cities = new LinkedHashMap<>();
        for (JSONObject e : hits) {
            if (e.has("number")) {
                String name = e.optString("person", e.getString("number"));
                JSONObject c = people.computeIfAbsent(name, n -> new JSONObject());
                c.put("name", e.has("person") ? name : JSONObject.NULL).put("number", e.getString("number"))
                        .put("email", e.optString("email")).put("friday_id", Math.abs(name.hashCode()))
                        .put("count", c.optInt("count") + 1);
            }
            JSONObject c = cities.computeIfAbsent(e.getString("city"), n -> new JSONObject());
            c.put("city", e.getString("city")).put("count", c.optInt("count") + 1);
        }
        int type = w.contains("where") || w.contains("places") || w.contains("cities") || (byCity && !byPerson) ? 3
                : w.contains("when") ? 2 : 1;
        JSONObject last = hits.get(0);
        String what = kind == null ? "event" : kind;
        String msg = type == 2 ? "Last " + last.getString("kind") + (last.has("person") ? " with " + last.getString("person") : "")
                + " was " + ago(now - last.getLong("at")) + " in " + last.getString("city")
                : type == 3 ? hits.size() + " " + what + (hits.size() == 1 ? "" : "s") + " in " + String.join(", ", cities.keySet())
                : hits.size() + " " + what + (hits.size() == 1 ? "" : "s") + " with " + String.join(", ", people.keySet());
        return new JSONObject().put("type", type).put("total", hits.size())
                .put("start", from == Long.MIN_VALUE ? hits.get(hits.size() - 1).getLong("at") : from)
                .put("end", to == Long.MAX_VALUE ? last.getLong("at") : Math.min(to, now))
                .put("contacts", new JSONArray(people.values())).put("locations", new JSONArray(cities.values()))
                .put("message", msg);
    }

    private static String ago(long ms) {
        return ms < DAY ? ms / HOUR + " hours ago" : ms / DAY + " days ago";
    }

    static String md5(String s) throws Exception {
        String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())).toString(16);
        return "0".repeat(32 - hex.length()) + hex;
    }
}
