/*
 * Runs DownloadTask against an HttpServer on a loopback port chosen per test. Fetch records either
 * the response body or a failure flag, so each test can assert which of the two outcomes occurred.
 * setNetwork changes the active network the task sees, and that decides whether a text page is
 * handed on. The server is started before and stopped after every test, so no state carries over
 * between tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Downloads through NetworkUtils' client from a loopback server: /app.apk gives a file, /page a
 * text page, /echo the posted body, /missing a 404.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    /**
     * These bytes are served for every path except /page and /echo, and are compared byte for
     * byte.
     */
    private static final byte[] APK = { 'P', 'K', 3, 4, 0, 1, 2 };
    private HttpServer server;

    /**
     * onResponse keeps the whole entity, and onFailure only sets a flag, so neither outcome gets
     * lost.
     */
    static class Fetch extends DownloadTask {
        byte[] body;
        boolean failed;

        @Override
        protected void onResponse(HttpResponse response) {
            try {
                body = EntityUtils.toByteArray(response.getEntity());
            } catch (Exception e) {
                // Checked read errors are wrapped so that onResponse, which declares no
                // exceptions, can propagate them.
                throw new RuntimeException(e);
            }
        }

        @Override
        protected void onFailure() {
            failed = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and url reads the actual port back from the
        // server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read on every path, so /echo can return exactly what was posted.
            byte[] posted = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            // /missing and any other path fall through to the APK bytes; only /missing also gets
            // status 404.
            byte[] body = path.equals("/page") ? "<html></html>".getBytes(StandardCharsets.UTF_8)
                    : path.equals("/echo") ? posted : APK;
            exchange.getResponseHeaders().set("Content-Type",
                    path.equals("/page") ? "text/html" : "application/octet-stream");
            // The declared length matches the body, so the client reads a complete response.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Replaces the active network in Robolectric's ConnectivityManager, so the task sees a
     * connected network of the given type and subtype.
     */
    private static void setNetwork(int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subType, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void getsAFileAndPostsData() {
        Fetch get = new Fetch();
        List<String> started = new ArrayList<>();
        // The listener gets the URL once, when the download begins.
        get.setListener(started::add);
        get.setUrlAndData(url("/app.apk"), null);
        get.run();
        // Exactly one start was reported, with the requested URL.
        assertEquals(List.of(url("/app.apk")), started);
        assertArrayEquals(APK, get.body);

        Fetch post = new Fetch();
        byte[] data = "id=42".getBytes(StandardCharsets.UTF_8);
        // Passing data turns the request into a POST, and /echo sends the same bytes back.
        post.setUrlAndData(url("/echo"), data);
        post.run();
        assertArrayEquals(data, post.body);
        assertFalse(get.failed || post.failed);
    }

    @Test
    public void aTextPageIsHandedOnOverMobileButNotOverWifi() {
        // Over LTE the text page reaches onResponse with its full body.
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        Fetch mobile = new Fetch();
        mobile.setUrlAndData(url("/page"), null);
        mobile.run();
        assertEquals("<html></html>", new String(mobile.body, StandardCharsets.UTF_8));

        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        Fetch wifi = new Fetch();
        wifi.setUrlAndData(url("/page"), null);
        wifi.run();
        // Over Wi-Fi the text page gives neither a body nor a failure, so it is dropped without a
        // callback.
        assertNull(wifi.body);
        assertFalse(wifi.failed);
    }

    @Test
    public void anUnreachableServerGivesFailure() throws Exception {
        int port;
        // A port is reserved and then released, so nothing is listening on it when the task
        // connects.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        Fetch task = new Fetch();
        task.setUrlAndData("http://127.0.0.1:" + port + "/app.apk", null);
        task.run();
        // The refused connection ends in onFailure, and onResponse is never called.
        assertTrue(task.failed);
        assertNull(task.body);
    }

    @Test
    public void anErrorStatusGivesFailure() {
        Fetch task = new Fetch();
        task.setUrlAndData(url("/missing"), null);
        // A 404 counts as a failure even though the server sends a body, and that body is not
        // handed on.
        task.run();
        assertTrue(task.failed);
        assertNull(task.body);
    }
}
