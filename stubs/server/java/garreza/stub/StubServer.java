/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on the address the app
 * uses (system property garreza.server, default 127.0.0.1:8360, as GlobalConstant.SERVER).
 *   POST /router          the services (Backend), form-urlencoded or multipart/form-data
 *   GET  /pic/...         a small solid-colour PNG for every picture the data names
 *   GET  /upload/...      the bytes that garreza_mobile_upload_file stored
 *   GET  /tb/authorize    the shop-account sign-in page (GlobalSettings.TB_AUTH_URL)
 *   GET  /weibo/authorize the microblog sign-in page
 *   GET  /promo/...       the custom page of a home banner activity
 *   GET  /item/<id>, /shop/<nick>  the shop-site pages of a hot item and a shop (the TOP stand-in's links)
 *   GET  /download/garreza.apk  the update package: a small placeholder zip that this server makes
 *                               itself (one text entry), not an installable app
 * The seed data is read from the system property garreza.seed, default stubs/server/seed.json.
 */
package garreza.stub;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    public static final String ADDRESS = System.getProperty("garreza.server", "127.0.0.1:8360");
    public static final String BASE = "http://" + ADDRESS;
    private static boolean started;

    public static void main(String[] args) {
        System.out.println(start() ? "Backend stand-in serving " + BASE + "/router" : ADDRESS + " is already in use");
    }

    /**
     * Starts the server once per JVM. When the port is already bound (an earlier start under
     * another class loader, as Robolectric may load this class again) that instance is taken to
     * serve. Returns whether this call started it.
     */
    public static synchronized boolean start() {
        if (started) return false;
        int colon = ADDRESS.lastIndexOf(':');
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(ADDRESS.substring(0, colon), Integer.parseInt(ADDRESS.substring(colon + 1))), 0);
        } catch (BindException e) {
            started = true;
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Backend backend;
        try {
            String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("garreza.seed", "stubs/server/seed.json"))), UTF_8);
            backend = new Backend(BASE, JsonParser.parseString(seed).getAsJsonObject());
        } catch (IOException e) {
            server.stop(0);
            throw new UncheckedIOException(e);
        }
        server.createContext("/", ex -> handle(ex, backend));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        started = true;
        return true;
    }

    private static void handle(HttpExchange ex, Backend backend) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean get = "GET".equals(ex.getRequestMethod());
            if ("POST".equals(ex.getRequestMethod()) && path.equals("/router")) {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.startsWith("multipart/form-data")) {
                    multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"), params, files);
                } else {
                    form(new String(body, UTF_8), params);
                }
                send(ex, "application/json; charset=UTF-8", backend.call(params, files).getBytes(UTF_8));
            } else if (get && path.startsWith("/pic/")) {
                send(ex, "image/png", png(path));
            } else if (get && path.startsWith("/upload/") && backend.upload(path.substring(8)) != null) {
                send(ex, "image/jpeg", backend.upload(path.substring(8)));
            } else if (get && path.equals("/tb/authorize")) {
                Map<String, String> q = new HashMap<>();
                form(String.valueOf(ex.getRequestURI().getRawQuery()), q);
                String nick = q.getOrDefault("nick", "shopper");
                // Any nick in the query is accepted with no password, unlike Taobao's own
                // authorization page, which makes the user log in. The user id comes from the
                // nick's hash, so one nick always gets the same id, between 100000 and 999999 (a
                // nick hashing to -5 gives 100000 + 899995), while both tokens are new random
                // values on every visit.
                String to = "com.solmevel.garreza.mobile://sign.SigninActivity#taobao_user_id=" + (100000 + Math.floorMod(nick.hashCode(), 900000))
                        + "&taobao_user_nick=" + URLEncoder.encode(nick, "UTF-8") + "&expires_in=86400&mobile_token=" + token()
                        + "&refresh_token=" + token();
                page(ex, "Shop account sign-in", "<a href=\"" + to + "\">Sign in as " + nick + "</a>");
            } else if (get && path.equals("/weibo/authorize")) {
                // The query is never read, so client_id and redirect_uri go unchecked, unlike
                // Weibo's own authorize page, which makes the user sign in and checks them. The
                // token always goes to this fixed callback address, and the token and uid are new
                // random values on every request.
                String to = "http://www.coupon-finder.example/callback#access_token=" + token() + "&expires_in=86400&uid=" + (2000000 + (int) (Math.random() * 1000000));
                page(ex, "Microblog sign-in", "<a href=\"" + to + "\">Allow</a>");
            } else if (get && path.startsWith("/promo/")) {
                page(ex, "Coupons", backend.promo());
            } else if (get && (path.startsWith("/item/") || path.startsWith("/shop/"))) {
                String[] shown = path.startsWith("/item/") ? backend.item(path.substring(6)) : backend.shop(path.substring(6));
                if (shown == null) ex.sendResponseHeaders(404, -1);
                else page(ex, shown[0], shown[1]);
            } else if (get && path.equals("/download/garreza.apk")) {
                send(ex, "application/vnd.android.package-archive", apk());
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        send(ex, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(UTF_8));
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void form(String body, Map<String, String> into) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body: text parts into params, parts with a filename into files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String all = new String(body, ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String name = head.replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] data = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (head.toLowerCase().contains("filename=")) files.put(name, data);
            else params.put(name, new String(data, UTF_8));
        }
    }

    /** The placeholder update package: a zip holding one text entry, a few kilobytes long. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("placeholder.txt"));
            zip.write("Placeholder update package from the backend stand-in.\n".repeat(64).getBytes(UTF_8));
        }
        return out.toByteArray();
    }

    /** A 100x100 PNG of one colour, picked from the path so each picture looks its own. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Math.floorMod(path.hashCode(), 360) / 360f, 0.45f, 0.85f);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 100; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
