/*
 * Tests `OkhttpHelper`'s callback-based `get`, `post` and `postSync` against a loopback
 * `MockWebServer`: parameter encoding, envelope unwrapping, and mapping of HTTP and reply errors
 * to codes and messages. `Recorder` turns each callback into a string future that the test awaits
 * with a time limit. Further tests cover `SimpleCallback` delivering on the main looper, the error
 * listener for requests that cannot be built, and an added interceptor and keep-alive time
 * applying to later requests.
 */
package com.landaRen.support.http;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OkhttpHelperTest {
    static class Version {
        /**
         * Filled from the reply's `data.version` when a success is parsed.
         */
        int version;
    }

    /** Writes "ok VERSION" or "fail CODE MSG" once the request ends. */
    static class Recorder implements Callback<Version> {
        /**
         * A `CompletableFuture` keeps only its first completion, so a second callback could not
         * change the recorded result.
         */
        final CompletableFuture<String> result = new CompletableFuture<>();

        @Override public void onSuccess(Version v) { result.complete("ok " + v.version); }
        @Override public void onFailure(int code, String msg) { result.complete("fail " + code + " " + msg); }

        /**
         * The 10 second limit turns a callback that never fires into a `TimeoutException` instead
         * of a hung test.
         */
        String await() throws Exception { return result.get(10, TimeUnit.SECONDS); }
    }

    private final MockWebServer server = new MockWebServer();

    @Before public void start() throws Exception { server.start(java.net.InetAddress.getByName("127.0.0.1"), 0); }
    @After public void stop() throws Exception { server.shutdown(); }

    private String url(String path) { return server.url(path).toString(); }

    @Test
    public void getPostAndPostSyncReadTheReply() throws Exception {
        // The replies are consumed in order by the GET, POST, 404 GET, 429 POST and `postSync`
        // below.
        server.enqueue(new MockResponse().setBody("{\"retcode\":0,\"message\":\"OK\",\"data\":{\"version\":7}}"));
        server.enqueue(new MockResponse().setBody("{\"retcode\":-101,\"message\":\"token expired\"}"));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(429));
        server.enqueue(new MockResponse().setBody("{\"retcode\":3}"));

        Map<String, Object> params = new HashMap<>();
        params.put("app_id", 4);
        Recorder get = new Recorder();
        OkhttpHelper.get(url("/v"), params, get);
        assertEquals("ok 7", get.await());
        // GET parameters are sent as a query string: `app_id` 4 becomes `?app_id=4`.
        assertEquals("/v?app_id=4", server.takeRequest().getPath());

        Recorder post = new Recorder();
        OkhttpHelper.post(url("/p"), params, post);
        // A nonzero `retcode` goes to `onFailure` with that code and the reply's message.
        assertEquals("fail -101 token expired", post.await());
        RecordedRequest sent = server.takeRequest();
        assertEquals("POST", sent.getMethod());
        // POST parameters are sent as a JSON body, with the number kept unquoted.
        assertEquals("{\"app_id\":4}", sent.getBody().readUtf8());

        Recorder notFound = new Recorder();
        OkhttpHelper.get(url("/missing"), null, notFound);
        // Any HTTP error status maps to code -2. A 404 keeps its status in the message, while 429
        // gets its own text.
        assertEquals("fail -2 Request error(404)", notFound.await());
        Recorder tooMany = new Recorder();
        OkhttpHelper.post(url("/busy"), params, tooMany);
        assertEquals("fail -2 Too many requests, please try again later", tooMany.await());

        // `postSync` returns the raw body without checking `retcode`, and the given string is sent
        // as the body unchanged.
        assertEquals("{\"retcode\":3}", OkhttpHelper.postSync(url("/s"), "{\"a\":1}", null));
        // The 404 and 429 requests are still queued on the server; taking them reaches the
        // `postSync` request.
        server.takeRequest();
        server.takeRequest();
        assertEquals("{\"a\":1}", server.takeRequest().getBody().readUtf8());

        // A reply with no body fails with code -1 and `empty response`.
        server.enqueue(new MockResponse());
        Recorder empty = new Recorder();
        OkhttpHelper.get(url("/e"), null, empty);
        assertEquals("fail -1 empty response", empty.await());
    }

    @Test
    public void simpleCallbackAnswersOnTheMainThreadAndBuildErrorsReachTheListener() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"retcode\":0,\"data\":{\"version\":2}}"));
        CompletableFuture<String> ui = new CompletableFuture<>();
        OkhttpHelper.get(url("/v"), null, new SimpleCallback<Version>() {
            @Override public void onUiSuccess(Version v) {
                // Records the version together with whether the callback ran on the main looper.
                ui.complete(v.version + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
            @Override public void onUiFailure(int code, String msg) { ui.complete(msg); }
        });
        // The main looper is paused under Robolectric, so the test polls up to 100 times at 50 ms
        // each (about 5 seconds), draining it each time to let the posted UI callback run.
        for (int i = 0; i < 100 && !ui.isDone(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2 true", ui.getNow(null));

        CompletableFuture<String> listened = new CompletableFuture<>();
        OkhttpHelper.registerErrorListener((url, e) -> listened.complete(url));
        Recorder broken = new Recorder();
        // A string that is not a URL fails while the request is being built. The callback then
        // gets `GET_REQUEST_ERROR` as its code, and the listener gets the string that was passed.
        OkhttpHelper.get("not a url", null, broken);
        OkhttpHelper.unregisterErrorListener();
        assertTrue(broken.await().startsWith("fail " + OkhttpHelper.GET_REQUEST_ERROR));
        assertEquals("not a url", listened.getNow(null));
    }

    @Test
    public void addedInterceptorAndKeepAliveApplyToLaterRequests() throws Exception {
        // Every request in this test gets the same success reply.
        for (int i = 0; i < 4; i++) server.enqueue(new MockResponse().setBody("{\"retcode\":0,\"data\":{\"version\":1}}"));
        // The interceptor and the one second keep-alive are set before any request, and both must
        // apply to requests made afterwards.
        OkhttpHelper.addOkHttpClientsInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("x-rpc-test", "on").build()));
        OkhttpHelper.resetKeepAliveConnectTime(1);

        for (int i = 0; i < 2; i++) {
            Recorder r = new Recorder();
            OkhttpHelper.get(url("/k"), null, r);
            assertEquals("ok 1", r.await());
        }
        RecordedRequest first = server.takeRequest();
        assertEquals("on", first.getHeader("x-rpc-test"));
        // Sequence 0 then 1 means the second GET reused the first GET's connection.
        assertEquals(0, first.getSequenceNumber());
        assertEquals(1, server.takeRequest().getSequenceNumber());

        // idle longer than the one second keep-alive: the pooled connection is gone
        Thread.sleep(1600);
        Recorder late = new Recorder();
        OkhttpHelper.get(url("/k"), null, late);
        assertEquals("ok 1", late.await());
        RecordedRequest afterIdle = server.takeRequest();
        // After the idle period the request opens a fresh connection (sequence 0), and the added
        // interceptor still applies.
        assertEquals(0, afterIdle.getSequenceNumber());
        assertEquals("on", afterIdle.getHeader("x-rpc-test"));
    }
}
