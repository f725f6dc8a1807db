/*
 * One shared instance is meant to be added to an OkHttp client. Every request without a body, or
 * without that header in any case, passes unchanged. Otherwise the whole body is gzipped in memory
 * and replaces the original, keeping the method, content type and the caller's header.
 */
package com.landaRen.support.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Compresses the body of a request that its caller marked with "Content-Encoding: gzip".
 */
public class GzipRequestInterceptor implements Interceptor {
    private static final GzipRequestInterceptor INSTANCE = new GzipRequestInterceptor();

    public static GzipRequestInterceptor getInstance() {
        return INSTANCE;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        if (body == null || !"gzip".equalsIgnoreCase(request.header("Content-Encoding"))) {
            return chain.proceed(request);
        }
        Buffer buffer = new Buffer();
        BufferedSink gzip = Okio.buffer(new GzipSink(buffer));
        body.writeTo(gzip);
        // Closing writes the gzip trailer and flushes the sink; reading the buffer earlier would
        // give an incomplete stream.
        gzip.close();
        RequestBody gzipped = RequestBody.create(body.contentType(), buffer.readByteString());
        return chain.proceed(request.newBuilder().method(request.method(), gzipped).build());
    }
}
