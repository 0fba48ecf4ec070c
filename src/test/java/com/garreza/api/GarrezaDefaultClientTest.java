/*
 * Drives GarrezaDefaultClient.execute against a loopback HttpServer whose reply each test chooses
 * through the shared status, body and contentType fields, and counts how many requests reach it.
 * setUp starts the server on a free port and uses reflection to point the client's private
 * serverUrl at it, so every test depends on setUp having run; tearDown stops the server.
 * findPassword is the common path: it sends a MobileFindPasswordRequest, requires a non-null,
 * unsuccessful response and returns it so the test can check the error code against
 * GarrezaErrorCode. The last test calls GarrezaUtils.convert directly and does not use the server.
 */
package com.garreza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garreza.api.code.GarrezaErrorCode;
import com.garreza.api.request.MobileFindPasswordRequest;
import com.garreza.api.response.MobileCardsQueryResponse;
import com.garreza.api.response.MobileFindPasswordResponse;
import com.garreza.api.utils.GarrezaUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client against a loopback server whose status, body and content type each test sets.
 */
public class GarrezaDefaultClientTest {
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * The server's handler thread reads these fields, so they are volatile. Each test sets status
     * and body before calling the client, and body must be non-null because the handler reads its
     * length.
     */
    private volatile int status;
    private volatile byte[] body;
    private volatile String contentType;
    private GarrezaDefaultClient client;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. The real port is read back further down to
        // build the client's URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // The handler reads the whole request before it replies.
            exchange.getRequestBody().readAllBytes();
            // The Content-Type header is set only when a test asks for one. Otherwise the handler
            // sets none, which is the case the UTF-8 test depends on.
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            // In HttpServer, a length of -1 means no body and 0 means chunked encoding, so an
            // empty byte array must map to -1. Any other body is sent with its exact byte count.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        client = new GarrezaDefaultClient();
        // serverUrl is private, so reflection redirects this client to the loopback server. The
        // context "/" matches the "/router" path, and the field name must stay in step with the
        // client.
        Field serverUrl = GarrezaDefaultClient.class.getDeclaredField("serverUrl");
        serverUrl.setAccessible(true);
        serverUrl.set(client, "http://127.0.0.1:" + server.getAddress().getPort() + "/router");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Every case in this class ends in an error, either from local validation or from the reply,
     * so success is never expected.
     */
    private MobileFindPasswordResponse findPassword(String email) {
        MobileFindPasswordRequest request = new MobileFindPasswordRequest();
        request.setEmail(email);
        MobileFindPasswordResponse response = client.execute(request);
        assertNotNull(response);
        assertFalse(response.isSuccess());
        return response;
    }

    @Test
    public void failedCheckParamsAnswersLocallyWithoutCallingTheServer() {
        // The server would answer with success, so these assertions pass only if the client
        // rejects the email before sending anything. hits == 0 at the end confirms that.
        status = 200;
        body = "{\"errorCode\":0,\"success\":true}".getBytes(StandardCharsets.UTF_8);
        // A single space is treated as missing, not invalid. A non-blank value without a valid
        // address form gives INVALID_EMAIL, with that code's name as the message.
        assertEquals(GarrezaErrorCode.PARAMETER_MISSING.getCode(), findPassword(" ").getErrorCode());
        MobileFindPasswordResponse invalid = findPassword("not-an-email");
        assertEquals(GarrezaErrorCode.INVALID_EMAIL.getCode(), invalid.getErrorCode());
        assertEquals(GarrezaErrorCode.INVALID_EMAIL.getName(), invalid.getErrorMsg());
        assertEquals(0, hits.get());
    }

    @Test
    public void non200StatusGivesErrorService() {
        // The body claims success, but the 500 status alone must make the client report
        // ERROR_SERVICE. hits == 1 shows the request was sent exactly once.
        status = 500;
        body = "{\"errorCode\":0,\"success\":true}".getBytes(StandardCharsets.UTF_8);
        assertEquals(GarrezaErrorCode.ERROR_SERVICE.getCode(), findPassword("ab@c.cn").getErrorCode());
        assertEquals(1, hits.get());
    }

    @Test
    public void emptyBodyGivesSystemErrorNotNull() {
        status = 200;
        // With an empty body the handler sends length -1, and the client must turn that empty
        // reply into SYSTEM_ERROR rather than return null.
        body = new byte[0];
        assertEquals(GarrezaErrorCode.SYSTEM_ERROR.getCode(), findPassword("ab@c.cn").getErrorCode());
    }

    @Test
    public void replyWithoutCharsetIsReadAsUtf8() {
        status = 200;
        // The type is "application/json" with no charset parameter. The non-ASCII errorMsg
        // compares equal only if the client decodes the bytes as UTF-8.
        contentType = "application/json";
        body = "{\"errorCode\":7,\"success\":false,\"errorMsg\":\"邮箱已被使用\"}".getBytes(StandardCharsets.UTF_8);
        MobileFindPasswordResponse response = findPassword("ab@c.cn");
        assertEquals(7, response.getErrorCode());
        assertEquals("邮箱已被使用", response.getErrorMsg());
    }

    @Test
    public void convertReadsTheReplyUnderItsKey() throws Exception {
        // The JSON wraps the reply under the key "response". convert is given that key and maps
        // the inner object, including the nested briefCards list, onto MobileCardsQueryResponse.
        MobileCardsQueryResponse response = GarrezaUtils.convert(
                "{\"response\":{\"briefCards\":[{\"cardId\":1,\"cardType\":1}],\"errorCode\":0,\"success\":true}}",
                MobileCardsQueryResponse.class, "response");
        assertTrue(response.isSuccess());
        assertEquals(Long.valueOf(1), response.getBriefCards().get(0).getCardId());
    }
}
