package com.landaRen.support.utils;

/**
 * Receives every line ComboLog writes.
 */
public interface LogInterceptor {
    void logDeliver(long time, int level, String tag, String content);
}
