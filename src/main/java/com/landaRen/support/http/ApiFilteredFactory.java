/*
 * The exception thrown inside map reaches subscribers as onError and ends the stream. A successful
 * reply passes its data on, even when that data is null.
 */
package com.landaRen.support.http;

import rx.Observable;

/**
 * Unwraps BaseResponse: its data on success, an APIException otherwise.
 */
public class ApiFilteredFactory {
    public static <T> Observable<T> compose(Observable<BaseResponse<T>> observable) {
        return observable.map(response -> {
            if (!response.isSuccess()) {
                throw new APIException(response.getRetCode(), response.getToast());
            }
            return response.getData();
        });
    }
}
