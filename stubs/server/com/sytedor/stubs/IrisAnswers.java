/*
 * Stand-in for the Iris answer server, which can't be had. Reads the question, picks an action or
 * computes an answer (times, dates, weather, lists and facts from stubs/server-data/answers.json).
 */
package com.sytedor.stubs;

import com.joestelmach.natty.DateGroup;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

import org.json.*;

class IrisAnswers {
    private static final Set<String> STOP = new HashSet<>(Arrays.asList(("a an the of for about on in to me "
            + "my some show give find get tell what whats is are any please i want see latest new by how do today play").split(" ")));
    private static final String DEST = "(?: (?:as|to|with|saying|that) (.+))?";

    private final StubServer srv;
    private final JSONObject data;

    IrisAnswers(StubServer srv, JSONObject data) {
        this.srv = srv;
        this.data = data;
    }

    JSONObject answer(Map<String, String> p) throws JSONException {
        String q = p.getOrDefault("q", "").trim();
        JSONObject out = new JSONObject().put("query", q);
        String s = q.toLowerCase(Locale.US).replaceAll("[^a-z0-9:' ]", " ").replace("'", "").replaceAll("\\s+", " ").trim();
        if ("time".equals(p.get("type"))) {
            DateGroup g = StubServer.when(q);
            return g == null ? out : out.put("timestamp", String.valueOf(g.getDates().get(0).getTime()));
        }
        JSONObject a = action(s), k = a == null ? knowledge(q, s) : null;
        return a == null && k == null ? out : out.put("apiversion", "1").put("apitime", System.currentTimeMillis())
                .put(a != null ? "Action" : "Knowledge", a != null ? a : k);
    }

    // ---- actions ----

    private JSONObject action(String s) throws JSONException {
        Matcher m;
        if ((m = re("^(?:wake me(?: up)?|set (?:an |the |my |a )?alarm|alarm)(?: (?:for|at))?(.*)$", s)) != null)
            return new JSONObject().put("type", "alarm").put("timestamp", alarmTime(m.group(1))).put("subject", "");
        if (s.matches("^(?:remind me|schedule|(?:add|create) an? (?:meeting|event|appointment|reminder)) .*") || has(s, "my calendar|my calender"))
            return reminder(s.replaceAll("^(?:remind me (?:to |about |that )?|schedule (?:an? )?|add (?:an? )?|create (?:an? )?(?:event |meeting )?(?:for |about )?)", "")
                    .replaceAll(" (?:to|in|on) my calend[ae]r", ""));
        if (s.contains("twitter") && has(s, "timeline|feed|home") || has(s, "tweets"))
            return act("TWITTER_timeline", "", "");
        if ((m = re("^post on (twitter|facebook) (?:that )?(.+)$", s)) != null)
            return act(m.group(1).startsWith("t") ? "TWITTER_update" : "FACEBOOK_update", "", m.group(2));
        if (s.contains("facebook") && has(s, "photo|photos|picture|pictures|pic|pics|image|images"))
            return act("FACEBOOK_upload_pic", "", "");
        if (s.contains("facebook") && has(s, "timeline|feed|wall"))
            return act("FACEBOOK_timeline", "", "");
        if ((m = re("^(?:update|set|change|post) my (twitter |facebook )?status" + DEST + "$", s)) != null)
            return act(m.group(1) == null ? "WHICH_update" : m.group(1).startsWith("t") ? "TWITTER_update"
                    : "FACEBOOK_update", "", Objects.toString(m.group(2), ""));
        if ((m = re("^(?:tweet|post) (?:that )?(.+?)(?: on (twitter|facebook))?$", s)) != null && (s.startsWith("tweet") || m.group(2) != null))
            return act(s.startsWith("tweet") || "twitter".equals(m.group(2)) ? "TWITTER_update" : "FACEBOOK_update", "", m.group(1));
        if (s.matches("^(?:show|read|open)(?: me)? my timeline$"))
            return act("WHICH_timeline", "", "");
        if (s.contains("missed call") || s.matches("^who (?:called|rang) me.*"))
            return act("MISSEDCALL", "", "");
        if (s.contains("unread") || s.matches(".*\\b(any|new) (text )?(messages|sms)\\b.*"))
            return act("UNREADMESSAGES", "", "");
        if (s.contains("my day") || s.contains("phone status") || has(s, "battery|charging|connected|network"))
            return act("PHONESTATUS", "", "");
        if ((m = re("^(?:call|dial|phone|ring) (.+?)(?: (?:on|at) (?:his |her |the )?(?:mobile|cell|home|work|office)(?: number)?)?$", s)) != null)
            return act("CALL", m.group(1), "");
        if ((m = re("^(?:text|sms|message|send (?:a |an )?(?:message|text|sms) to) (.+?)(?: on (?:his |her )?(?:mobile|cell|phone))?(?: (?:saying|that) (.+))?$", s)) != null) {
            String[] t = m.group(1).split(" ", 2);   // "dad happy birthday": a name of one or two words, then the text
            return m.group(2) != null || t.length == 1 || !t[0].matches("\\d+") && t[1].indexOf(' ') < 0
                    ? act("TEXT", m.group(1), Objects.toString(m.group(2), "")) : act("TEXT", t[0], t[1]);
        }
        if (has(s, "near me|nearby|near here|around me|around here|close to me|nearest|closest") || s.matches("^(?:find|show me|search for|where is) .+ near .+")) {
            String what = s.replaceAll("^(?:please )?(?:find|show|search for|search|where is|where can i find|locate|get)?(?: me)?(?: (?:an|a|the|some)\\b)?(?: (?:nearest|closest))? ?", "")
                    .replaceAll(" ?(?:near me|nearby|near here|around me|around here|close to me)$", "").trim();
            return act("LOCATION", "", what);
        }
        if ((m = re("^(?:look ?up|find|search for|search|show(?: me)?) (.+?) (?:in|from|on) (?:my )?(?:contacts?|address book|phone ?book)$", s)) != null
                || (m = re("^(?:find |show me |what is |whats )?(?:the )?(?:contact|(?:phone |mobile )?number|email address|email|address) (?:of |for )?(.+)$", s)) != null
                || (m = re("^(?:look ?up|what is|whats) (.+?)(?:s (?:phone )?number)?$", s)) != null && (s.startsWith("look") || s.endsWith("number")))
            return act("PERSON", "", m.group(1));
        if ((m = re("^(?:google|bing|search(?: the web| google| online)?(?: for)?|look for) (.+)$", s)) != null)
            return act("SEARCH", "", m.group(1));
        if (!has(s, "video|videos") && (m = re("^play (?:me )?(?:some )?(?:the )?(?:(song|artist|album|songs by|music by|something by) )?(?:the )?(.+)$", s)) != null)
            return act("MUSIC", m.group(1) == null ? "" : m.group(1).contains("by") ? "artist" : m.group(1),
                    m.group(2).matches("music|songs|a song|something") ? "" : m.group(2));
        return null;
    }

    private static JSONObject act(String action, String person, String search) throws JSONException {
        return new JSONObject().put("action", action).put("person", person).put("search", search);
    }

    /** Millis of the alarm time (moved to tomorrow when only a past time of today was said), or "". */
    private static String alarmTime(String text) {
        DateGroup g = text.isBlank() ? null : StubServer.when(text);
        if (g == null) return "";
        long t = g.getDates().get(0).getTime();
        if (g.isDateInferred() && t < System.currentTimeMillis()) t += 24L * 3600 * 1000;
        return String.valueOf(t);
    }

    /** "buy groceries coming sunday": the time natty finds, the rest is the subject. */
    private static JSONObject reminder(String text) throws JSONException {
        DateGroup g = StubServer.when(text);
        String subject = text, ts = "";
        if (g != null) {
            int at = Math.max(0, g.getPosition() - 1);
            subject = (text.substring(0, Math.min(at, text.length())) + " "
                    + text.substring(Math.min(text.length(), at + g.getText().length()))).trim();
            subject = subject.replaceAll("\\s+(?:on|at|by|this|next|coming|in|for)$", "").trim();
            Calendar c = Calendar.getInstance();
            c.setTime(g.getDates().get(0));
            if (c.getTimeInMillis() < System.currentTimeMillis() - 86400_000L && !g.getText().matches(".*\\d{4}.*"))
                c.add(Calendar.YEAR, 1);   // "on june 5" said in December: next June
            ts = String.valueOf(c.getTimeInMillis());
        }
        return new JSONObject().put("type", "calender").put("timestamp", ts).put("subject", subject);
    }

    // ---- knowledge ----

    private JSONObject knowledge(String q, String s) throws JSONException {
        if ((s.startsWith("open ") || s.startsWith("launch ")) && q.indexOf(' ') > 0) {
            String app = q.substring(q.indexOf(' ') + 1).replaceAll("[.!?]+$", "")
                    .replaceAll("(?i)^(?:the |my )", "").replaceAll("(?i) app$", "").trim();
            String name = Character.toUpperCase(app.charAt(0)) + app.substring(1);
            return simple("Opening " + name, item("Opening " + name, null, "none", "##open " + app));
        }
        List<String> w = Arrays.asList(s.split(" "));
        if (w.contains("time") && has(s, "what|whats|tell|current|now")) {   // "... in tokyo": that city's zone
            String city = s.replaceAll(".*\\bin ", "").replace(' ', '_');
            SimpleDateFormat f = new SimpleDateFormat("h:mm a", Locale.US);
            String zone = Arrays.stream(TimeZone.getAvailableIDs()).filter(id -> id.toLowerCase(Locale.US).endsWith("/" + city)).findFirst().orElse(null);
            if (zone != null) f.setTimeZone(TimeZone.getTimeZone(zone));
            String t = f.format(new Date()) + (zone == null ? "" : " in " + zone.substring(zone.lastIndexOf('/') + 1).replace('_', ' '));
            return simple("It is " + t, item("It is <b>" + t + "</b>.", null, "none", null));
        }
        if ((w.contains("date") || w.contains("day")) && has(s, "what|whats|which|tell")) {
            String rest = s.replaceAll("\\b(?:what|whats|which|is|the|date|day|tell|me|it|todays|today|of|will|be)\\b", " ").trim();
            DateGroup g = rest.isEmpty() ? null : StubServer.when(rest);
            String label = g == null ? "Today" : Character.toUpperCase(g.getText().charAt(0)) + g.getText().substring(1);
            String d = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(g == null ? new Date() : g.getDates().get(0));
            return simple(label + " is " + d, item(label + " is <b>" + d + "</b>.", null, "none", null));
        }
        if (has(s, "weather|temperature|forecast|rain|raining|humid|humidity|sunny"))
            return weather(s);
        return fromData(w);
    }

    private JSONObject weather(String s) throws JSONException {
        JSONArray cities = data.getJSONArray("weather");
        JSONObject c = cities.getJSONObject(0);
        for (int i = 0; i < cities.length(); i++)
            if (s.contains(cities.getJSONObject(i).getString("city").toLowerCase(Locale.US))) c = cities.getJSONObject(i);
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY), day = cal.get(Calendar.DAY_OF_YEAR);
        JSONArray skies = c.getJSONArray("skies"), rows = new JSONArray();
        int temp = c.getInt("temp") - Math.abs(hour - 15) / 2;
        String city = c.getString("city");
        rows.put(new JSONObject().put("place", city + ", now").put("end", true)
                .put("humidity", String.valueOf(c.getInt("humidity") + Math.abs(hour - 15))).put("temp", String.valueOf(temp)));
        String speak = "It is " + temp + " degrees and " + skies.getString(day % skies.length()) + " in " + city + " now";
        DateGroup g = StubServer.when(s);
        for (int i = 1; i <= 4; i++) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            String sky = skies.getString((day + i) % skies.length()), name = new SimpleDateFormat("EEEE", Locale.US).format(cal.getTime());
            int max = c.getInt("max") + (day + i) * 7 % 5 - 2, min = c.getInt("min") + (day + i) * 3 % 4 - 2;
            rows.put(new JSONObject().put("place", name).put("end", false).put("icon", img(sky)).put("max", String.valueOf(max)).put("min", String.valueOf(min)));
            if (g != null && day(g.getDates().get(0)).equals(day(cal.getTime())))
                speak = name + " in " + city + " looks " + sky + ", between " + min + " and " + max + " degrees";
        }
        return new JSONObject().put("type", "weather").put("speakable", speak)
                .put("leftbox", new JSONObject().put("image", img("weather")).put("click", c.optString("link")))
                .put("message", rows);
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyyDDD").format(d);
    }

    /**
     * Entries of answers.json: "all" words must all be in the question (facts) or one of "any"
     * (lists); the rest of the question's words pick the items by their tags.
     */
    private JSONObject fromData(List<String> words) throws JSONException {
        JSONArray entries = data.getJSONArray("answers");
        for (int e = 0; e < entries.length(); e++) {
            JSONObject en = entries.getJSONObject(e);
            Set<String> trig = new HashSet<>(strings(en.optJSONArray(en.has("all") ? "all" : "any")));
            if (en.has("all") ? !words.containsAll(trig) : trig.stream().noneMatch(words::contains)) continue;
            List<String> topic = new ArrayList<>();
            for (String x : words) if (!STOP.contains(x) && !trig.contains(x)) topic.add(x);
            JSONArray items = en.getJSONArray("items"), msg = new JSONArray();
            for (int score = topic.size(); score >= 0; score--)   // best-matching items first
                for (int i = 0; i < items.length(); i++) {
                    List<String> tags = strings(items.getJSONObject(i).optJSONArray("tags"));
                    long hits = topic.stream().filter(tags::contains).count();
                    if (hits == score && (hits > 0 || topic.isEmpty() || en.has("all")))
                        msg.put(row(en, items.getJSONObject(i)));
                }
            if (msg.length() == 0) continue;
            String speak = !en.has("speakable") ? msg.getJSONObject(0).getString("content").replaceAll("<[^>]*>", "")
                    : topic.isEmpty() ? en.getString("speakable").replaceAll("\\s*\\S+ \\{topic\\}", "")
                    : en.getString("speakable").replace("{topic}", String.join(" ", topic));
            JSONObject k = new JSONObject().put("type", en.getString("type")).put("speakable", speak).put("message", msg);
            if (en.has("source"))
                k.put("leftbox", new JSONObject().put("image", img(en.getString("source"))).put("click", en.optString("link")));
            return k;
        }
        return null;
    }

    private JSONObject row(JSONObject en, JSONObject it) throws JSONException {
        JSONObject r = item(it.getString("content"), it.optString("image", null), en.optString("imageloc", "none"), null);
        JSONArray cb = r.getJSONArray("callback");
        if (it.has("rtsp")) cb.put(it.getString("rtsp"));
        if (it.has("link")) cb.put(it.getString("link"));
        if (it.has("rating")) r.put("rating", it.getJSONObject("rating"));
        return r;
    }

    private JSONObject simple(String speak, JSONObject item) throws JSONException {
        return new JSONObject().put("type", "simple").put("speakable", speak).put("message", new JSONArray().put(item));
    }

    private JSONObject item(String content, String image, String loc, String callback) throws JSONException {
        JSONObject o = new JSONObject().put("content", content).put("imageloc", image == null ? "none" : loc)
                .put("callback", callback == null ? new JSONArray() : new JSONArray().put(callback));
        if (image != null) o.put("image", img(image));
        return o;
    }

    private String img(String name) {
        return srv.url("/img/" + name.replaceAll("[^a-z0-9]+", "-") + ".png");
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getString(i));
        return l;
    }

    private static Matcher re(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    private static boolean has(String s, String alternatives) {
        return Pattern.compile("\\b(?:" + alternatives + ")\\b").matcher(s).find();
    }
}
