/*
 * Builds Retrofit service instances over one shared OkHttpClient that has a gzip interceptor, a
 * body-level logging interceptor, a 20-second connect timeout and a keep-alive pool. The instance
 * created at class load runs the constructor, which fills the static client that every later
 * static call works on. Retrofit objects are cached per base URL, and a non-default timeout gives
 * that Retrofit its own client copy through reflection. After each rebuild the client's
 * interceptor list is swapped for a mutable ArrayList so interceptors can be added later, and the
 * setters write the user-facing message texts into S.
 */
package com.landaRen.support.http;

import android.text.TextUtils;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.subscriptions.CompositeSubscription;
import com.landaRen.support.constants.S;
import com.landaRen.support.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 对retrofit的简单封装，更方便使用
 */
public class HttpUtils {
    /**
     * Runs during class initialization, before the later static initializers;
     * httpLoggingInterceptor and okHttpClient have no initializer of their own, so the values the
     * constructor stores in them survive, and giving either one an initializer would reset it
     * after the constructor has run.
     */
    private static HttpUtils mHttp = new HttpUtils();
    private static final int TIME_OUT = 20;
    private static HttpLoggingInterceptor httpLoggingInterceptor;
    private static OkHttpClient okHttpClient;
    /**
     * As a WeakHashMap it can drop an entry once the base URL string is no longer strongly
     * reachable, after which create builds a fresh Retrofit for that URL.
     */
    private WeakHashMap<String, Retrofit> mRetrofits = new WeakHashMap<>();
    private static HashMap<String, CompositeSubscription> composites = new HashMap<>();
    public static String fontsPath;


    /**
     * Description: 添加接口拦截器
     *
     * @param interceptor
     */
    public static void addInterceptor(Interceptor interceptor) {
        addInterceptor(interceptor, false);
    }

    /**
     * Description: 添加接口拦截器
     *
     * @param interceptor
     * @param isAdd
     */
    public static void addInterceptor(Interceptor interceptor, boolean isAdd) {
        // The contains check makes adding the same instance twice a no-op. Both branches change
        // the list in place, which works only because changeOkHttpClientInterceptor made it an
        // ArrayList; with isAdd false the new one lands just before logging, e.g. [gzip, logging]
        // becomes [gzip, new, logging], so the logged request shows its changes.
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
     * Description: 重设okhttpClient
     *
     * @param time
     */
    public static void resetKeepAliveConnectTime(int time) {
        // Up to 5 idle connections are kept for time seconds. newBuilder().build() gives the new
        // client a read-only interceptor list again, hence the next call; Retrofits already cached
        // keep the client they were built with.
        okHttpClient = okHttpClient.newBuilder().connectionPool(new ConnectionPool(5, time, TimeUnit.SECONDS)).build();
        changeOkHttpClientInterceptor();
    }


    /**
     * @param tClass
     * @param baseUrl
     * @param timeOut
     * @return
     */
    public static <T> T create(Class<T> tClass, String baseUrl, int timeOut) {
        return mHttp.create(baseUrl, timeOut).create(tClass);
    }

    /**
     * @param tClass
     * @param baseUrl
     * @return
     */
    public static <T> T create(Class<T> tClass, String baseUrl) {
        return create(tClass, baseUrl, TIME_OUT);
    }

    /**
     * Description: Observable过滤转换
     *
     * @param observable
     * @return
     */
    public static <T> Observable<T> compose(Observable<BaseResponse<T>> observable) {
        return ApiFilteredFactory.compose(observable);
    }

    /**
     * Description: 设置消息文案
     *
     * @param unknowHost:无网络文案
     * @param reqOut:超时文案
     */
    public static void setNoticeWords(String unknowHost, String reqOut, String loading) {
        // Null or empty arguments leave the current S text, so the two-argument overload, which
        // passes an empty loading text, never changes S.loading.
        if (!TextUtils.isEmpty(unknowHost)) {
            S.unknowHost = unknowHost;
        }
        if (!TextUtils.isEmpty(reqOut)) {
            S.httpTimeOut = reqOut;
        }
        if (!TextUtils.isEmpty(loading)) {
            S.loading = loading;
        }
    }

    /**
     * Description: 设置错误返回消息
     *
     * @param error429
     * @param error4xx
     */
    public static void setTimeOutNotice(String error429, String error4xx, String errorServer5xx) {
        S.httpError429 = error429;
        // The appended "(%s)" is the slot OkhttpHelper.handleResponse fills with the status code
        // through String.format, e.g. "Bad request" becomes "Bad request(%s)" and, for a 404, "Bad
        // request(404)"; the 429 text gets no slot.
        S.httpError4xx = error4xx + "(%s)";
        S.httpErrorServer5xx = errorServer5xx + "(%s)";
    }

    /**
     * Description: 设置消息文案
     *
     * @param unknowHost
     * @param reqOut
     */
    public static void setNoticeWords(String unknowHost, String reqOut) {
        setNoticeWords(unknowHost, reqOut, "");
    }

    /**
     * Description: 初始化函数
     */
    private HttpUtils() {
        httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtils.d("http message:" + message);
            }
        });
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(GzipRequestInterceptor.getInstance());
        builder.addInterceptor(httpLoggingInterceptor);
        //设置超时
        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        //设置长连接
        builder.connectionPool(new ConnectionPool(5, TIME_OUT, TimeUnit.SECONDS));
        okHttpClient = builder.build();
        changeOkHttpClientInterceptor();
    }

    /**
     * Synchronized because WeakHashMap is not thread-safe and the get-then-put must not build two
     * Retrofits for one URL.
     */
    private synchronized Retrofit create(String baseUrl, int timeOut) {
        Retrofit retrofit = mRetrofits.get(baseUrl);
        if (retrofit == null) {
            // The Retrofit takes the okHttpClient current at this moment, parses bodies with Gson
            // and lets service methods return rx Observables.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpClient).build();
            mRetrofits.put(baseUrl, retrofit);
        }
        // The new value goes into a copy of the client for this Retrofit alone, so services of
        // other base URLs keep their own timeout.
        if (timeOut != TIME_OUT) {
            setTimeOut(retrofit, timeOut);
        }
        return retrofit;
    }

    /**
     * Replaces Retrofit's callFactory, the okHttpClient passed to client(), with a copy that keeps
     * its interceptor list, and writes the copy's connectTimeout in milliseconds (e.g. 30 becomes
     * 30000). If reflection fails, the timeout stays unchanged.
     */
    private void setTimeOut(Retrofit retrofit, int timeOut) {
        try {

            // 通过反射获取到client变量
            Field field = retrofit.getClass().getDeclaredField("callFactory");
            // 设置是否允许访问，不是修改原来的访问权限修饰词。
            field.setAccessible(true);
            // 获取 client 实例
            OkHttpClient shared = (OkHttpClient) field.get(retrofit);
            // Runs on every create call with a non-default timeout, copying whatever client the
            // Retrofit holds at that point.
            OkHttpClient copy = shared.newBuilder().build();
            field.set(retrofit, copy);
            // build() gave the copy its own read-only interceptor list; writing the shared
            // client's list object in its place means interceptors added later through
            // addInterceptor reach the copy too.
            field = copy.getClass().getDeclaredField("interceptors");
            field.setAccessible(true);
            field.set(copy, shared.interceptors());

            field = copy.getClass().getDeclaredField("connectTimeoutMillis");
            field.setAccessible(true);//设置是否允许访问，不是修改原来的访问权限修饰词。
            field.setInt(copy, timeOut * 1000);//设置connectTimeout为指定的值。

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: 修改okhttpo拦截器
     */
    private static void changeOkHttpClientInterceptor() {
        try {
            // 通过反射获取到client变量
            Field field = okHttpClient.getClass().getDeclaredField("interceptors");
            // 设置是否允许访问，不是修改原来的访问权限修饰词。
            field.setAccessible(true);
            // interceptors() is a read-only list, so adds to it would fail; writing an ArrayList
            // copy into the private field keeps the order but allows adds in place. On a
            // reflection failure only the trace is printed and the list stays read-only.
            field.set(okHttpClient, new ArrayList<Interceptor>(okHttpClient.interceptors()));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
