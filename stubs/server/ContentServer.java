/*
 * Stand-in for the maker's wallpaper server, which can't be had. It serves its own catalog
 * (catalog.txt and images/ beside this file) with the JDK's HTTP server:
 *   GET /types                         [{"id","name"}]
 *   GET /list?type=T&page=P&size=N     page P (from 1) of N wallpapers; T -3 = all, most downloaded
 *                                      first; -4 = all, newest first; else those of type T
 *   GET /file?id=X                     the image, counting one download
 *   GET /preview?id=X                  the image, uncounted
 *   GET /like?id=X                     counts one like, answers the new count
 * Run from the project's root: java stubs/server/ContentServer.java [port]   (8080 by default)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContentServer implements HttpHandler {

    static final File DIR = new File("stubs/server");

    private static HttpServer running;

    private final List<String[]> types = new ArrayList<>();
    private final List<Entry> wallpapers = new ArrayList<>();

    static class Entry {
        String id, type, name;
        int downloads, likes, points;
        byte[] image;
    }

    ContentServer() throws IOException {
        for (String line : Files.readAllLines(new File(DIR, "catalog.txt").toPath())) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 3) {
                continue;
            }
            if (f[0].equals("type")) {
                types.add(new String[] { f[1], f[2] });
            } else {
                Entry e = new Entry();
                e.id = f[0];
                e.type = f[1];
                e.name = f[2];
                e.downloads = Integer.parseInt(f[3]);
                e.likes = Integer.parseInt(f[4]);
                e.points = Integer.parseInt(f[5]);
                e.image = Files.readAllBytes(new File(DIR, "images/" + f[6]).toPath());
                wallpapers.add(e);
            }
        }
    }

    /** Starts the server on 127.0.0.1 with a fresh catalog, unless it is running already. */
    public static synchronized void start(int port) throws IOException {
        if (running == null) {
            running = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            running.createContext("/", new ContentServer());
            running.start();
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            running.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("wallpaper server on http://127.0.0.1:" + running.getAddress().getPort() + "/");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int status = 200;
        String body = null;
        byte[] image = null;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/types":
                    List<String> items = new ArrayList<>();
                    for (String[] t : types) {
                        items.add("{\"id\":\"" + t[0] + "\",\"name\":\"" + t[1] + "\"}");
                    }
                    body = "[" + String.join(",", items) + "]";
                    break;
                case "/list":
                    body = list(query.get("type"), Integer.parseInt(query.get("page")),
                            Integer.parseInt(query.get("size")));
                    break;
                case "/file":
                    find(query.get("id")).downloads++;
                    image = find(query.get("id")).image;
                    break;
                case "/preview":
                    image = find(query.get("id")).image;
                    break;
                case "/like":
                    body = String.valueOf(++find(query.get("id")).likes);
                    break;
                default:
                    status = 404;
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            status = 400; // a missing or malformed parameter, or an unknown id
        }
        byte[] out = image != null ? image : (body != null ? body : "error").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", image != null ? "image/png"
                : "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close"); // so stop() leaves no live connection
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Entry find(String id) {
        for (Entry e : wallpapers) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        throw new IllegalArgumentException("unknown id " + id);
    }

    private String list(String type, int page, int size) {
        if (page < 1 || size < 1) {
            throw new IllegalArgumentException("page and size start from 1");
        }
        List<Entry> chosen = new ArrayList<>();
        for (Entry e : wallpapers) {
            if (type.equals("-3") || type.equals("-4") || type.equals(e.type)) {
                chosen.add(e);
            }
        }
        if (type.equals("-3")) {
            chosen.sort(Comparator.comparingInt((Entry e) -> e.downloads).reversed());
        } else if (type.equals("-4")) {
            Collections.reverse(chosen);
        }
        List<String> items = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(page * size, chosen.size()); i++) {
            Entry e = chosen.get(i);
            double length = e.image.length;
            String fileSize = length < 1024 * 1024
                    ? String.format(Locale.ROOT, "%.2fKB", length / 1024)
                    : String.format(Locale.ROOT, "%.2fMB", length / 1024 / 1024);
            items.add(String.format(Locale.ROOT, "{\"id\":\"%s\",\"name\":\"%s\",\"size\":\"%s\","
                    + "\"downloadTime\":%d,\"aLike\":%d,\"payPoint\":%d}", e.id, e.name, fileSize,
                    e.downloads, e.likes, e.points));
        }
        return "[" + String.join(",", items) + "]";
    }
}
