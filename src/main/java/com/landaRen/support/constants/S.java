package com.landaRen.support.constants;

/**
 * Texts shown for network errors; HttpUtils.setNoticeWords and setTimeOutNotice replace them.
 * The 4xx and 5xx texts take the status code through String.format.
 */
public class S {
    public static String unknowHost = "Network unavailable, please check your connection";
    public static String httpTimeOut = "Request timed out, please try again";
    public static String loading = "Loading...";
    public static String httpError429 = "Too many requests, please try again later";
    public static String httpError4xx = "Request error(%s)";
    public static String httpErrorServer5xx = "Server error(%s)";
}
