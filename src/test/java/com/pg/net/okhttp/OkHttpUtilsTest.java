/*
 * Tests OkHttpUtils requests against a JDK HttpServer on a loopback port, covering JSON posts,
 * file uploads with headers, and how connection failures, error statuses and parse failures reach
 * the callback. The server's handler records the Content-Type, the image_type header and the body
 * of each request. It answers with the status and body held in fields a test may change before
 * sending. Each test hands a Recorder to execute and then calls await, which pumps the Robolectric
 * main looper until a callback has run. Parsing is expected off the main thread and delivery on
 * it.
 */
package com.pg.net.okhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pg.exception.NetworkNotException;
import com.pg.exception.ParseException;
import com.pg.net.okhttp.callback.Callback;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Call;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OkHttpUtilsTest {

    /**
     * Gives postFileSendsBytesAndHeaders a real file, removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String baseUrl;
    /**
     * status and answer are set by the test and read on the server's handler thread, and the
     * received fields travel the other way, hence volatile.
     */
    private volatile int status = 200;
    private volatile String answer = "{\"status\":\"1-001\"}";
    private volatile byte[] receivedBody;
    private volatile String receivedType;
    private volatile String receivedHeader;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            receivedType = exchange.getRequestHeaders().getFirst("Content-Type");
            receivedHeader = exchange.getRequestHeaders().getFirst("image_type");
            receivedBody = readAll(exchange.getRequestBody());
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // Sending out.length as the length gives the answer a fixed Content-Length.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Built from the port actually bound, since it is known only after create.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void postJsonDeliversParsedAnswerOnMainThread() {
        Recorder recorder = new Recorder();
        OkHttpUtils.postJson().url(baseUrl + "/x").content("{\"a\":1}").build().execute(recorder);
        await(recorder);

        assertNull(recorder.error);
        assertEquals("{\"status\":\"1-001\"}", recorder.result);
        assertTrue(recorder.onMain);
        // The parse step is expected to run away from the main thread, while onResponse (checked
        // above) runs on it.
        assertFalse(recorder.parsedOnMain);
        assertEquals("{\"a\":1}", new String(receivedBody, StandardCharsets.UTF_8));
        assertEquals("application/json; charset=utf-8", receivedType);
    }

    @Test
    public void closedPortReachesOnError() throws Exception {
        int port;
        // Binds a free port and closes it at once, leaving a port where nothing listens, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Recorder recorder = new Recorder();
        OkHttpUtils.postJson().url("http://127.0.0.1:" + port + "/x").content("{}").build().execute(recorder);
        await(recorder);

        // A failed connection is expected to reach onError as NetworkNotException, still on the
        // main thread.
        assertTrue(recorder.error instanceof NetworkNotException);
        assertTrue(recorder.onMain);
    }

    @Test
    public void errorStatusReachesOnError() {
        // Status 500 with the default JSON body: any exception is expected, and no result must be
        // delivered.
        status = 500;
        Recorder recorder = new Recorder();
        OkHttpUtils.postJson().url(baseUrl + "/x").content("{}").build().execute(recorder);
        await(recorder);

        assertTrue(recorder.error != null);
        assertNull(recorder.result);
    }

    @Test
    public void parseExceptionReachesOnErrorAsIs() {
        Recorder recorder = new Recorder();
        // parseNetworkResponse throws this instance, and the test expects onError to get the very
        // same object, not a wrapper.
        recorder.failure = new ParseException(new Exception("bad"));
        OkHttpUtils.postJson().url(baseUrl + "/x").content("{}").build().execute(recorder);
        await(recorder);

        assertSame(recorder.failure, recorder.error);
        assertTrue(recorder.onMain);
    }

    @Test
    public void postFileSendsBytesAndHeaders() throws Exception {
        File file = tmp.newFile("a.jpg");
        // Includes a zero byte and 0xff, so any text conversion of the body would break the byte
        // comparison.
        byte[] bytes = {1, 2, 3, 0, (byte) 0xff};
        Files.write(file.toPath(), bytes);
        Recorder recorder = new Recorder();
        OkHttpUtils.postFile().addHeader("image_type", "2").url(baseUrl + "/up").file(file).build().execute(recorder);
        await(recorder);

        assertNull(recorder.error);
        assertArrayEquals(bytes, receivedBody);
        assertEquals("2", receivedHeader);
        assertEquals("application/octet-stream", receivedType);
    }

    private static void await(Recorder recorder) {
        // Polls for at most 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.done && System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, which is where the callbacks are expected
            // to be delivered.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test when no callback came before the deadline.
        assertTrue("no callback within 10 s", recorder.done);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static class Recorder extends Callback<String> {
        /**
         * failure and parsedOnMain are touched on the thread that parses. The other fields are
         * written by callbacks run from idle() on the test's own main thread.
         */
        volatile Exception failure;
        volatile boolean parsedOnMain;
        String result;
        Exception error;
        boolean onMain;
        boolean done;

        @Override
        public String parseNetworkResponse(Response response) throws Exception {
            parsedOnMain = Looper.myLooper() == Looper.getMainLooper();
            if (failure != null) {
                throw failure;
            }
            // Reads the whole body as text; it becomes the result given to onResponse.
            return response.body().string();
        }

        @Override
        public void onError(Call call, Exception e) {
            error = e;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        @Override
        public void onResponse(String response) {
            result = response;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }
}
