/*
 * Sends GET, POST and PUT requests through one of two OkHttpClients set up alike, and turns JSON
 * replies into typed callback results. The async methods build a Request, call onStart, enqueue it
 * and pass each reply to handleResponse, which maps HTTP errors to the S message texts and parses
 * the body with Gson into T or into BaseResponse<T>. postSync instead blocks and returns the raw
 * body text. Both clients get mutable interceptor lists at class load and after every rebuild; the
 * registered errorListener hears only failures to build a GET or POST request.
 */
package com.landaRen.support.http;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.landaRen.support.constants.S;
import com.landaRen.support.utils.LogUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Description: okhttp工具类，用于发送网络请求
 */
public class OkhttpHelper {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final int HTTP_OK = 0;
    /**
     * Codes given to Callback.onFailure: DATA_ERROR for transport failures, empty or unparsable
     * bodies and a PUT request that cannot be built; HTTP_ERROR for non-2xx statuses; the two
     * REQUEST_ERROR codes when a GET or POST request cannot be built.
     */
    public static final int DATA_ERROR = -1;
    public static final int HTTP_ERROR = -2;
    public static final int GET_REQUEST_ERROR = -3;
    public static final int POST_REQUEST_ERROR = -4;
    private static OkHttpClient okHttpClient;
    /**
     * Set up like okHttpClient, but its read and write timeouts can be changed through
     * resetSpecialOkHttpClientTimeout; callers reach it by passing the returned client to the
     * overloads that take one.
     */
    private static OkHttpClient specialOkHttpClient;
    /**
     * Shared by every request; Gson is thread-safe, so callbacks running at the same time on
     * OkHttp threads can use it.
     */
    private static Gson gson = new Gson();
    /**
     * Holds one listener; registering replaces the previous one.
     */
    private static IOkhttpErrorListener errorListener;

    private static HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            LogUtils.d("okhttp message:" + message);
        }
    });

    static {
        // BODY logs the headers and full bodies of every request and reply through LogUtils.d.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Both clients get 30-second read and write timeouts, a pool of up to 5 idle connections
        // kept 20 seconds, and the same gzip and logging interceptors, in that order.
        okHttpClient = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, 20, TimeUnit.SECONDS))
                .addInterceptor(GzipRequestInterceptor.getInstance())
                .addInterceptor(httpLoggingInterceptor).build();
        specialOkHttpClient = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, 20, TimeUnit.SECONDS))
                .addInterceptor(GzipRequestInterceptor.getInstance())
                .addInterceptor(httpLoggingInterceptor).build();
        // Must follow both builds: it swaps each client's read-only interceptor list for an
        // ArrayList so addOkHttpClientInterceptor can insert into it later.
        changeOkHttpClientsInterceptor();
    }

    /**
     * Description: 重设okhttpClient
     *
     * @param okHttpClient
     */
    private static void changeOkHttpClientInterceptor(OkHttpClient okHttpClient) {
        try {
            // 通过反射获取到client变量
            Field field = okHttpClient.getClass().getDeclaredField("interceptors");
            // 设置是否允许访问，不是修改原来的访问权限修饰词。
            field.setAccessible(true);
            // The copy keeps the order; it is written through reflection because the field is
            // private. On failure only the trace is printed and the list stays read-only.
            field.set(okHttpClient, new ArrayList<Interceptor>(okHttpClient.interceptors()));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: 重设okhttpClient
     */
    private static void changeOkHttpClientsInterceptor() {
        changeOkHttpClientInterceptor(okHttpClient);
        changeOkHttpClientInterceptor(specialOkHttpClient);
    }

    /**
     * Description: 添加接口拦截器
     *
     * @param okHttpClient
     * @param interceptor
     * @param isAdd
     */
    private static void addOkHttpClientInterceptor(OkHttpClient okHttpClient, Interceptor interceptor, boolean isAdd) {
        // Each client is checked on its own, so an interceptor already in one is still added to
        // the other. With isAdd false it goes in at the logging interceptor's index, e.g. [gzip,
        // logging] becomes [gzip, new, logging], so the log shows its request changes; with isAdd
        // true it goes after logging.
        if (!okHttpClient.interceptors().contains(interceptor)) {
            if (isAdd) {
                okHttpClient.interceptors().add(interceptor);
            } else {
                okHttpClient.interceptors().add(okHttpClient.interceptors().indexOf(httpLoggingInterceptor), interceptor);
            }
            LogUtils.d("okHttpClient:" + okHttpClient.interceptors());
        }
    }

    /**
     * Description: 注册错误回调
     *
     * @param iOkhttpErrorListener
     */
    public static void registerErrorListener(IOkhttpErrorListener iOkhttpErrorListener) {
        errorListener = iOkhttpErrorListener;
    }

    /**
     * Description: 解除错误监听器
     */
    public static void unregisterErrorListener() {
        errorListener = null;
    }

    /**
     * Description: 添加接口拦截器
     *
     * @param interceptor
     */
    public static void addOkHttpClientsInterceptor(Interceptor interceptor) {
        addOkHttpClientInterceptor(okHttpClient, interceptor, false);
        addOkHttpClientInterceptor(specialOkHttpClient, interceptor, false);
    }

    /**
     * Description: 添加接口拦截器
     *
     * @param interceptor
     */
    public static void appendOkHttpClientsInterceptor(Interceptor interceptor) {
        addOkHttpClientInterceptor(okHttpClient, interceptor, true);
        addOkHttpClientInterceptor(specialOkHttpClient, interceptor, true);
    }

    /**
     * Description: 修改okhttpClient的超时时间
     *
     * @return
     */
    public static OkHttpClient resetSpecialOkHttpClientTimeout(long timeOut) {
        // newBuilder copies the interceptors, pool and other settings, so only the two timeouts
        // change; the default overloads still use okHttpClient. The rebuilt client's list is
        // read-only again, which the next line undoes.
        specialOkHttpClient = specialOkHttpClient.newBuilder()
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS).build();
        changeOkHttpClientInterceptor(specialOkHttpClient);
        return specialOkHttpClient;
    }

    /**
     * Description: 重设okhttpClient
     *
     * @param time
     */
    public static void resetKeepAliveConnectTime(int time) {
        // Each client gets a new pool, so connections idle in the old pools are not reused; e.g.
        // time 60 keeps up to 5 idle connections for 60 seconds. The two calls after this make the
        // rebuilt interceptor lists mutable again.
        specialOkHttpClient = specialOkHttpClient.newBuilder().connectionPool(new ConnectionPool(5, time, TimeUnit.SECONDS)).build();
        okHttpClient = okHttpClient.newBuilder().connectionPool(new ConnectionPool(5, time, TimeUnit.SECONDS)).build();
        changeOkHttpClientInterceptor(okHttpClient);
        changeOkHttpClientInterceptor(specialOkHttpClient);
    }

    /**
     * Description: get的请求方式
     *
     * @param url      地址链接
     * @param params   传入的参数
     * @param callback 回调
     * @return: void
     */
    public static <T> void get(String url, Map<String, ?> params, final Callback<T> callback) {
        get(url, params, callback, false);
    }

    /**
     * @param url
     * @param params
     * @param callback
     * @param <T>
     */
    public static <T> void get(String url, Map<String, ?> params, Map<String, String> headers, final Callback<T> callback) {
        get(url, params, headers, callback, false);
    }

    /**
     * Description: get的请求方式
     *
     * @param url      地址链接
     * @param params   传入的参数
     * @param callback 回调
     * @return: void
     */
    public static <T> void get(String url, Map<String, ?> params, final Callback<T> callback, final boolean isList) {
        get(url, params, null, callback, isList);
    }

    /**
     * Description: get的请求方式
     *
     * @param url      地址链接
     * @param params   传入的参数
     * @param headers  请求头
     * @param callback 回调
     * @param isList   为true时不经BaseResponse直接解析返回内容
     * @return: void
     */
    public static <T> void get(String url, Map<String, ?> params, Map<String, String> headers, final Callback<T> callback, final boolean isList) {
        get(okHttpClient, url, params, headers, callback, isList);
    }

    /**
     * Description: get的请求方式
     *
     * @param client   请求的okHttpClient
     * @param url      地址链接
     * @param params   传入的参数
     * @param headers  请求头
     * @param callback 回调
     * @param isList   为true时不经BaseResponse直接解析返回内容
     * @return: void
     */
    public static <T> void get(OkHttpClient client, String url, Map<String, ?> params, Map<String, String> headers, final Callback<T> callback, final boolean isList) {
        // HttpUrl.parse gives null for a URL it cannot parse; the query is then skipped and the
        // builder below throws, which ends in GET_REQUEST_ERROR. Values pass through
        // String.valueOf, so {page=2} adds ?page=2 and a null value adds the text "null".
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (params != null && httpUrl != null) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            httpUrl = urlBuilder.build();
        }

        Request.Builder requestBuilder;
        try {
            requestBuilder = new Request.Builder().url(httpUrl).get();
        } catch (Exception e) {
            e.printStackTrace();
            // The listener hears the failure before the callback; onStart and onComplete are not
            // called on this path.
            if (errorListener != null) {
                errorListener.onRequestError(GET_REQUEST_ERROR, url, e.getMessage());
            }
            callback.onFailure(GET_REQUEST_ERROR, e.getMessage());
            return;
        }

        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }

        Request request = requestBuilder.build();
        // onStart runs on the caller's thread before the call is queued; the enqueued methods
        // below run on an OkHttp dispatcher thread, so Callback code that touches Android views
        // must switch threads itself.
        callback.onStart();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures, timeouts and cancellation arrive here as IOException; only
                // onFailure is called and errorListener is not told.
                callback.onFailure(DATA_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback, isList);
            }
        });

    }

    /**
     * Description: POST方式提交数据到服务器
     *
     * @param url      地址链接
     * @param params   要提交的数据
     * @param callback 返回客户端的回调
     * @param <T>
     */
    public static <T> void post(String url, final Map<String, Object> params, final Callback<T> callback) {
        post(url, params, null, callback, false);
    }

    /**
     * Description: POST方式提交数据到服务器
     *
     * @param url      地址链接
     * @param params   要提交的数据
     * @param callback 返回客户端的回调
     * @param isList   为true时不经BaseResponse直接解析返回内容
     * @param <T>
     */
    public static <T> void post(String url, final Map<String, Object> params, final Callback<T> callback, boolean isList) {
        post(url, params, null, callback, isList);
    }

    /**
     * Description: POST方式提交数据到服务器
     *
     * @param url      地址链接
     * @param params   要提交的数据
     * @param headers  请求头
     * @param callback 返回客户端的回调
     * @param <T>
     */
    public static <T> void post(String url, final Map<String, Object> params, Map<String, String> headers, final Callback<T> callback, final boolean isList) {
        post(okHttpClient, url, params, headers, callback, isList);
    }

    /**
     * Description: POST方式提交数据到服务器
     *
     * @param client   请求的okHttpClient
     * @param url      地址链接
     * @param params   要提交的数据
     * @param headers  请求头
     * @param callback 返回客户端的回调
     * @param <T>
     */
    public static <T> void post(OkHttpClient client, String url, final Map<String, Object> params, Map<String, String> headers, final Callback<T> callback, final boolean isList) {
        Request.Builder requestBuilder;
        try {
            // Gson writes a null map as the JSON text null, which is then sent as the body.
            // url(String) throws for a URL without an http or https scheme, which is caught below
            // as POST_REQUEST_ERROR.
            String jsonStr = gson.toJson(params);
            RequestBody body = RequestBody.create(JSON, jsonStr);
            requestBuilder = new Request.Builder().url(url).post(body);
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onRequestError(POST_REQUEST_ERROR, url, e.getMessage());
            }
            callback.onFailure(POST_REQUEST_ERROR, e.getMessage());
            return;
        }
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }
        Request request = requestBuilder.build();
        callback.onStart();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(DATA_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback, isList);
            }
        });
    }

    public static String postSync(String url, final Map<String, Object> params, Map<String, String> headers) {
        return postSync(okHttpClient, url, params, headers);
    }

    /**
     * Blocks the calling thread until the reply is read, so on Android it cannot run on the main
     * thread. The body text is returned whatever the status; a build failure, an I/O error and a
     * missing body all return "", so callers cannot tell an error from an empty body.
     */
    public static String postSync(OkHttpClient client, String url, final Map<String, Object> params, Map<String, String> headers) {
        Request.Builder requestBuilder;
        try {
            String jsonStr = gson.toJson(params);
            RequestBody body = RequestBody.create(JSON, jsonStr);
            requestBuilder = new Request.Builder().url(url).post(body);
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onRequestError(POST_REQUEST_ERROR, url, e.getMessage());
            }
            return "";
        }
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }
        Call call = client.newCall(requestBuilder.build());
        try {
            Response response = call.execute();
            return response.body() == null ? "" : response.body().string();
        } catch (IOException | NullPointerException ex) {
            ex.printStackTrace();
            return "";
        }

    }

    public static String postSync(String url, final String params, Map<String, String> headers) {
        return postSync(okHttpClient, url, params, headers);
    }

    /**
     * Sends params as the body text unchanged, so it must already be JSON; otherwise it works like
     * the map overload.
     */
    public static String postSync(OkHttpClient client, String url, final String params, Map<String, String> headers) {
        Request.Builder requestBuilder;
        try {
            RequestBody body = RequestBody.create(JSON, params);
            requestBuilder = new Request.Builder().url(url).post(body);
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onRequestError(POST_REQUEST_ERROR, url, e.getMessage());
            }
            return "";
        }
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }
        Call call = client.newCall(requestBuilder.build());
        try {
            Response response = call.execute();
            return response.body() == null ? "" : response.body().string();
        } catch (IOException | NullPointerException ex) {
            ex.printStackTrace();
            return "";
        }

    }

    /**
     * Description: put方式提交数据到服务器
     *
     * @param url      地址链接
     * @param params   传入的参数
     * @param callback 返回客户端的回调
     * @return: void
     */
    public static <T> void put(String url, final Map<String, String> params, final Callback<T> callback) {
        put(url, params, callback, false);
    }

    /**
     * Description: put方式提交数据到服务器
     *
     * @param url      地址链接
     * @param params   传入的参数
     * @param callback 返回客户端的回调
     * @param isList   为true时不经BaseResponse直接解析返回内容
     * @return: void
     */
    public static <T> void put(String url, final Map<String, String> params, final Callback<T> callback, final boolean isList) {
        put(okHttpClient, url, params, callback, isList);
    }

    /**
     * Description: put方式提交数据到服务器
     *
     * @param client   请求的okHttpClient
     * @param url      地址链接
     * @param params   传入的参数
     * @param callback 返回客户端的回调
     * @param isList   为true时不经BaseResponse直接解析返回内容
     * @return: void
     */
    public static <T> void put(OkHttpClient client, String url, final Map<String, String> params, final Callback<T> callback, final boolean isList) {
        // If building the request fails, the callback gets DATA_ERROR; no listener is called. This
        // overload takes no headers.
        Request request;
        try {
            // The map becomes a flat JSON object of strings, e.g. {name=a} sends {"name":"a"}.
            RequestBody body = RequestBody.create(JSON, gson.toJson(params));
            request = new Request.Builder().url(url).put(body).build();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(DATA_ERROR, e.getMessage());
            return;
        }
        callback.onStart();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(DATA_ERROR, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(url, call, response, callback, isList);
            }
        });
    }


    /**
     * Description: 统一处理的结果返回
     *
     * @param call     当次请求发起的call对象
     * @param response 返回的response对象
     * @param callback 返回客户端的回调
     * @param isList   为true时不经BaseResponse直接解析返回内容
     * @param <T>
     */
    private static <T> void handleResponse(String url, Call call, Response response, Callback<T> callback, boolean isList) {
        if (callback == null) {
            return;
        }
        // isSuccessful covers codes 200 to 299. 429 is tested first because it also starts with 4;
        // other codes such as 3xx keep the no-network text S.unknowHost. E.g. 503 gives
        // S.httpErrorServer5xx with "503" in its %s slot. The body is closed unread.
        if (!response.isSuccessful()) {
            String reqErrorStr = S.unknowHost;
            if (response.code() == 429) {
                reqErrorStr = S.httpError429;
            } else if (String.valueOf(response.code()).startsWith("4")) {
                reqErrorStr = String.format(S.httpError4xx, response.code() + "");
            } else if (String.valueOf(response.code()).startsWith("5")) {
                reqErrorStr = String.format(S.httpErrorServer5xx, response.code() + "");
            }
            response.close();
            callback.onFailure(HTTP_ERROR, reqErrorStr);
            callback.onComplete();
            return;
        }
        Type type;
        // T is read from the callback's own class, so it must be a subclass with a concrete type
        // argument: new SimpleCallback<User>() {...} yields User from its generic superclass, and
        // a class implementing Callback<User> yields it from its first generic interface. Without
        // one the cast to ParameterizedType fails outside the try below.
        if (callback instanceof SimpleCallback) {
            type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        } else {
            type = ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        }
        try {
            String resultStr = response.body().string();
            LogUtils.d("result :" + resultStr);
            if (isList) {
                // With isList the whole body is parsed as T, for replies not wrapped in
                // BaseResponse, e.g. a JSON array into List<User>.
                T result = gson.fromJson(resultStr, type);
                callback.onSuccess(result);
                return;
            }
            // ResultType makes Gson read the body as BaseResponse<T>, so its data field is built
            // as T rather than as a generic map.
            BaseResponse baseResponse = gson.fromJson(resultStr, new ResultType(type));
            // Gson gives null for an empty body.
            if (baseResponse == null) {
                callback.onFailure(DATA_ERROR, "empty response");
            } else if (baseResponse.isSuccess()) {
                callback.onSuccess((T) baseResponse.getData());
            } else {
                callback.onFailure(baseResponse.getRetCode(), baseResponse.getToast());
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            callback.onFailure(DATA_ERROR, e.getMessage());
        }
        callback.onComplete();
    }


    // java类不可能直接生成带泛型参数的类型，所以利用内部类构造变通一下
    private static class ResultType implements ParameterizedType {
        private final Type type;

        public ResultType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getRawType() {
            // Gson pairs this raw type with the single argument from getActualTypeArguments, so a
            // type of User reads as BaseResponse<User>.
            return BaseResponse.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }


}
