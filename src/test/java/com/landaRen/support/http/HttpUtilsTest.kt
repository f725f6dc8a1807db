/*
 * Checks that `HttpUtils` builds Retrofit services that unwrap the `retcode`/`data` reply
 * envelope, both for RxJava `Observable` methods and for suspend functions wrapped in `map`. It
 * also checks that interceptors and the keep-alive time set through it reach later requests. Each
 * test runs against a `MockWebServer` on loopback. Queued replies are consumed one per request in
 * order, and `takeRequest` returns the recorded requests in the same order.
 */
package com.landaRen.support.http

import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import rx.Observable
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class HttpUtilsTest {
    /**
     * The only field is filled from the reply's `data.version`.
     */
    class Version(val version: Int)

    interface RxApi {
        @GET("v")
        fun version(): Observable<BaseResponse<Version>>
    }

    interface SuspendApi {
        @POST("v")
        suspend fun version(@Body body: Map<String, String>): BaseResponse<Version>
    }

    private val server = MockWebServer()

    @Before
    fun start() = server.start(InetAddress.getByName("127.0.0.1"), 0)

    @After
    fun stop() = server.shutdown()

    /**
     * The header value names which API style added the interceptor, so a request shows which
     * registration reached it.
     */
    private fun tag(name: String) = Interceptor { chain ->
        chain.proceed(chain.request().newBuilder().header("x-rpc-stack", name).build())
    }

    @Test
    fun rxServiceUnwrapsRepliesAndSeesAnInterceptorAddedLater() {
        val api = HttpUtils.create(RxApi::class.java, server.url("/rx/").toString())
        // The interceptor is added after the service was created, yet the first request below
        // still carries its header.
        HttpUtils.addInterceptor(tag("java"))
        server.enqueue(MockResponse().setBody("""{"retcode":0,"data":{"version":5}}"""))
        server.enqueue(MockResponse().setBody("""{"retcode":-1,"message":"bad sign"}"""))
        server.enqueue(MockResponse().setResponseCode(500))

        // With `retcode` 0, the `Observable` emits the unwrapped `data`, not the envelope.
        assertEquals(5, HttpUtils.compose(api.version()).toBlocking().first().version)
        assertEquals("java", server.takeRequest().getHeader("x-rpc-stack"))
        val apiError = runCatching { HttpUtils.compose(api.version()).toBlocking().first() }.exceptionOrNull()
        // A nonzero `retcode` becomes an `APIException` whose `describle` holds the reply's
        // `message`.
        assertEquals("bad sign", (apiError as APIException).describle)
        val httpError = runCatching { HttpUtils.compose(api.version()).toBlocking().first() }.exceptionOrNull()
        // An HTTP failure passes through as Retrofit's `HttpException`, with the status code kept.
        assertEquals(500, (httpError as HttpException).code())
    }

    @Test
    fun aCustomTimeoutStaysWithItsOwnService() {
        HttpUtils.addInterceptor(Interceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("x-connect-timeout", "${chain.connectTimeoutMillis()}").build())
        })
        // The third argument is in seconds: 60 becomes 60000 ms on this service only, while a
        // service created without it uses 20000 ms.
        val slow = HttpUtils.create(RxApi::class.java, server.url("/slow/").toString(), 60)
        val usual = HttpUtils.create(RxApi::class.java, server.url("/usual/").toString())
        repeat(2) { server.enqueue(MockResponse().setBody("""{"retcode":0,"data":{"version":1}}""")) }
        HttpUtils.compose(slow.version()).toBlocking().first()
        HttpUtils.compose(usual.version()).toBlocking().first()
        assertEquals("60000", server.takeRequest().getHeader("x-connect-timeout"))
        assertEquals("20000", server.takeRequest().getHeader("x-connect-timeout"))
    }

    @Test
    fun suspendServiceMapsRepliesAndTopLevelSettingsReachNewServices() = runBlocking {
        // These top-level functions are called without the `HttpUtils` prefix and must affect
        // services created afterwards.
        addInterceptor(tag("kotlin"))
        resetKeepAliveConnectTime(1)
        val api = create(SuspendApi::class.java, server.url("/kt/").toString())
        server.enqueue(MockResponse().setBody("""{"retcode":0,"data":{"version":6}}"""))
        server.enqueue(MockResponse().setBody("""{"retcode":-7,"message":"expired"}"""))
        server.enqueue(MockResponse().setResponseCode(404))

        // `map` runs the suspend call and returns `Result.Success` holding the unwrapped data.
        assertEquals(6, (map { api.version(mapOf("a" to "1")) } as Result.Success).data.version)
        val sent = server.takeRequest()
        assertEquals("kotlin", sent.getHeader("x-rpc-stack"))
        // A map body is sent as a JSON object.
        assertEquals("""{"a":"1"}""", sent.body.readUtf8())
        val error = map { api.version(mapOf()) } as Result.Error
        // A nonzero `retcode` yields `Result.Error`, with the code and message taken from the
        // envelope: -7 and `expired`.
        assertEquals(-7 to "expired", error.code to error.msg)
        // Sequence number 1 means the second request reused the first request's connection.
        assertEquals(1, server.takeRequest().sequenceNumber)
        // An HTTP 404 is caught into `Result.Error`, with the `HttpException` kept in `e`.
        assertTrue((map { api.version(mapOf()) } as Result.Error).e is HttpException)

        // idle longer than the one second keep-alive: the pooled connection is gone
        Thread.sleep(1600)
        server.enqueue(MockResponse().setBody("""{"retcode":0,"data":{"version":8}}"""))
        assertEquals(8, (map { api.version(mapOf()) } as Result.Success).data.version)
        // The 404 request is still queued on the server, so it is taken first, and the next one is
        // the request sent after idling.
        server.takeRequest()
        // Sequence 0 shows the request after idling arrived on a new connection.
        assertEquals(0, server.takeRequest().sequenceNumber)
    }
}
