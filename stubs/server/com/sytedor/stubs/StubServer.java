/*
 * Stand-in for the servers that can't be had: the Iris answer server, the Friday search server and
 * the Twitter API that twitter4j calls. One small HTTP server on 127.0.0.1 that the start, the tests
 * and runs launch in-process. Test code only; the app does not ship it.
 */
package com.sytedor.stubs;

import android.content.Context;

import com.joestelmach.natty.DateGroup;
import com.joestelmach.natty.Parser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Routes: {@link #IRIS} (answer server), {@link #FRIDAY} (search server), {@link #TWITTER}
 * (oauth/* and 1.1/*), /img/NAME.png (a plain placeholder square). Start with {@link #start()},
 * point the app at it with {@link #pointApp(Context)}, end with {@link #stop()}.
 */
public class StubServer {
    public static final String IRIS = "/iris/ask";
    public static final String FRIDAY = "/friday/api/search/";
    public static final String TWITTER = "/twitter/";

    private final HttpServer server;
    private final ExecutorService pool;
    /** Tokens, statuses and follows kept by the Twitter stand-in (read them in tests). */
    public final TwitterApi twitter;
    private static Parser natty;

    private StubServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        IrisAnswers iris = new IrisAnswers(this, new JSONObject(readData("answers.json")));
        FridaySearch friday = new FridaySearch(new JSONObject(readData("timeline.json")));
        twitter = new TwitterApi();
        server.createContext(IRIS, ex -> handle(ex, () -> sendJson(ex, 200, iris.answer(params(ex)).toString())));
        server.createContext(FRIDAY, ex -> handle(ex, () -> friday.handle(ex, params(ex))));
        server.createContext(TWITTER, ex -> handle(ex, () -> twitter.handle(ex,
                ex.getRequestURI().getPath().substring(TWITTER.length()), params(ex))));
        server.createContext("/img/", ex -> handle(ex, () -> {
            byte[] png = png(ex.getRequestURI().getPath());
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
        }));
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.server.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Absolute URL of a path on this server, e.g. url(IRIS). */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + (path.startsWith("/") ? path : "/" + path);
    }

    /** Points twitter4j (its System properties, read when a Twitter/OAuth builder is made) here. */
    public void setTwitterProperties() {
        System.setProperty("twitter4j.restBaseURL", url(TWITTER + "1.1/"));
        System.setProperty("twitter4j.oauth.requestTokenURL", url(TWITTER + "oauth/request_token"));
        System.setProperty("twitter4j.oauth.accessTokenURL", url(TWITTER + "oauth/access_token"));
        System.setProperty("twitter4j.oauth.authorizationURL", url(TWITTER + "oauth/authorize"));
        System.setProperty("twitter4j.oauth.authenticationURL", url(TWITTER + "oauth/authenticate"));
    }

    /** Stores the Iris and Friday URLs in the app's settings and points twitter4j here. */
    public void pointApp(Context ctx) {
        ctx.getSharedPreferences("PREF_IRIS", 0).edit()
                .putString("PREF_SERVER", url(IRIS))
                .putString("PREF_FRIDAY_SERVER", url(FRIDAY))
                .commit();
        setTwitterProperties();
    }

    /** Runs the server alone until killed: prints its routes. */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start();
        s.setTwitterProperties();
        System.out.println("iris   " + s.url(IRIS) + "\nfriday " + s.url(FRIDAY)
                + "\ntwitter " + s.url(TWITTER + "1.1/"));
        Thread.currentThread().join();
    }

    // ---- helpers shared by the routes ----

    interface Body { void run() throws Exception; }

    private static void handle(HttpExchange ex, Body body) {
        try {
            body.run();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(ex, 500, new JSONObject().put("error", String.valueOf(e)).toString());
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json", json);
    }

    /** Query-string and form-body parameters together. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            decodeForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Data files: the test class path (stubs/server-data), else that folder from the project root. */
    static String readData(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/" + name)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return new String(Files.readAllBytes(Paths.get("stubs/server-data", name)), StandardCharsets.UTF_8);
    }

    /** The first time natty reads in the text, or null. */
    static synchronized DateGroup when(String text) {
        if (natty == null) natty = new Parser();
        List<DateGroup> groups = natty.parse(text, new Date());
        for (DateGroup g : groups)
            if (!g.getDates().isEmpty()) return g;
        return null;
    }

    /** A 48x48 square of one colour picked from the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[48 * 48];
        Arrays.fill(rgb, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        img.setRGB(0, 0, 48, 48, rgb, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
