/*
 * Holds the server's retcode and message; the exception text joins them, so retcode 100 with
 * message "bad" reads "100: bad". ApiFilteredFactory throws it.
 */
package com.landaRen.support.http;

/**
 * A reply whose retcode is not 0.
 */
public class APIException extends RuntimeException {
    private final int code;
    private final String describle;

    public APIException(int code, String describle) {
        super(code + ": " + describle);
        this.code = code;
        this.describle = describle;
    }

    public int getCode() {
        return code;
    }

    public String getDescrible() {
        return describle;
    }
}
