/*
 * Adapts an RxJava Subscriber so subclasses only implement call(T), while failures become toasts.
 * onError posts to the main thread, picks a message by exception type, logs the throwable and then
 * calls onCompleted. onNext also calls onCompleted after every item. Subclasses can override
 * getAPIExceptionShow and isApiExceptionShow to replace or hide the toast for APIException.
 */
package com.landaRen.support.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import retrofit2.HttpException;
import rx.Subscriber;
import com.landaRen.support.constants.S;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ToastUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class SimpleSubscriber<T> extends Subscriber<T> {

    /**
     * Bound to the main looper, so posted runnables run on the main thread whichever thread
     * delivers the error.
     */
    private Handler mainHandler;
    private Context mContext;

    public SimpleSubscriber(Context context) {
        super();
        mContext = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i("SimpleSubscriber onStart");
    }

    @Override
    public void onCompleted() {
        LogUtils.i("http complete");
    }

    @Override
    public void onError(final Throwable e) {
        // Toasts must be shown on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // APIException toast order: non-empty getAPIExceptionShow() text first, then
                // getDescrible(), then S.unknowHost; the exception is logged even when
                // isApiExceptionShow() is false.
                if (e instanceof APIException) {
                    if (isApiExceptionShow()) {
                        if (!TextUtils.isEmpty(getAPIExceptionShow())) {
                            ToastUtils.show(mContext.getApplicationContext(), getAPIExceptionShow());
                        } else {
                            if (TextUtils.isEmpty(((APIException) e).getDescrible())) {
                                ToastUtils.show(mContext.getApplicationContext(), S.unknowHost);
                            } else {
                                ToastUtils.show(mContext.getApplicationContext(), ((APIException) e).getDescrible());
                            }
                        }
                    }

                    LogUtils.e("http error " + e.getMessage());
                } else if (e instanceof HttpException) {
                    // 429 is checked before the prefix tests because "429" also starts with "4". A
                    // 404 gives "404", matches "4" and is formatted into S.httpError4xx; a 302
                    // matches no prefix and gets S.unknowHost.
                    if (((HttpException) e).code() == 429) {
                        ToastUtils.show(mContext.getApplicationContext(), S.httpError429);
                    } else if (String.valueOf(((HttpException) e).code()).startsWith("4")) {
                        ToastUtils.show(mContext.getApplicationContext(), String.format(S.httpError4xx, ((HttpException) e).code() + ""));
                    } else if (String.valueOf(((HttpException) e).code()).startsWith("5")) {
                        ToastUtils.show(mContext.getApplicationContext(), String.format(S.httpErrorServer5xx, ((HttpException) e).code() + ""));
                    } else {
                        ToastUtils.show(mContext.getApplicationContext(), S.unknowHost);
                    }
                } else if (e instanceof UnknownHostException) {
                    ToastUtils.show(mContext.getApplicationContext(), S.unknowHost);
                } else if (e instanceof SocketTimeoutException) {
                    ToastUtils.show(mContext.getApplicationContext(), S.httpTimeOut);
                } else if (e instanceof ConnectException) {
                    ToastUtils.show(mContext.getApplicationContext(), S.unknowHost);
                } else {
                    ToastUtils.show(mContext.getApplicationContext(), S.unknowHost);
                }
                LogUtils.w(e);
                SimpleSubscriber.this.onCompleted();
            }
        });
    }

    @Override
    public void onNext(T t) {
        // onCompleted follows each item, so it can run many times per stream, plus once more when
        // the stream completes.
        call(t);
        onCompleted();
    }

    public abstract void call(T t);

    public String getAPIExceptionShow() {
        return "";
    }

    /**
     * Returning false hides only the APIException toast; other failures still show one.
     */
    public boolean isApiExceptionShow() {
        return true;
    }
}
