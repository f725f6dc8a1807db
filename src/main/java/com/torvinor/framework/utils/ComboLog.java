/*
 * Static logging facade that writes to Android logcat with a tag naming the calling class, method
 * and line, and hands each written entry to an optional LogInterceptor. Per-level flags gate each
 * call. init reads a control string from a content provider and can only switch flags on, copying
 * each change into LogUtils and AnalysisLog so the three loggers agree. The isLogUp flag, set by
 * "all" or "up", raises debug and verbose output to INFO priority. The flags are static fields
 * shared by every caller, and nothing resets them, so a flag turned on stays on for the process.
 */
package com.torvinor.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.landaRen.sdk.analysis.internal.AnalysisLog;
import com.landaRen.support.utils.LogInterceptor;
import com.landaRen.support.utils.LogUtils;

public class ComboLog {
    /**
     * Defaults are verbose and debug off and info, warn, error and wtf on until init changes them;
     * allowWtf is never changed by init.
     */
    private static boolean allowV = false;
    private static boolean allowD = false;
    private static boolean allowI = true;
    private static boolean allowW = true;
    private static boolean allowE = true;
    private static boolean allowWtf = true;

    /**
     * When true, d and v write to logcat at INFO priority and save at INFO level instead of DEBUG
     * or VERBOSE.
     */
    private static boolean isLogUp = false;

    /**
     * Prefix placed before each generated tag and replaced by init; if set to null, the tag is
     * only the caller location.
     */
    private static String tag = "TorviNor";

    private static final String PROVIDER_URI = "content://com.torvinor.framework.control/info/1";
    private static final String PROVIDER_COL = "combo_log";

    /**
     * Receiver for saved entries; while null, saveLog does nothing.
     */
    private static LogInterceptor interceptor = null;

    private ComboLog() {

    }

    /**
     * Replaces any previous interceptor, and passing null turns delivery off; entries logged
     * before this call are not replayed.
     */
    public static void logIntercept(LogInterceptor interceptor) {
        ComboLog.interceptor = interceptor;
    }

    /**
     * Sets the tag first so the "init log" message already carries it, then reads the combo_log
     * column of the provider's first row. Returns false when the query throws, gives no cursor or
     * no rows, or the value is empty, and in those cases the default flags stay; otherwise returns
     * the result of setDebugLog.
     */
    public static boolean init(Context context, String tag) {
        ComboLog.tag = tag;

        i("init log");

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Uri.parse(PROVIDER_URI), null, null, null, null);
        } catch (Exception e) {
            w("init client log Exception: " + e.toString());
        }
        if (null == cursor) return false;

        String logControl = "";
        try {
            // This early return still runs the finally block, so the cursor is closed on every
            // path.
            if (cursor.getCount() <= 0) return false;
            if (cursor.moveToNext()) {
                logControl = cursor.getString(cursor.getColumnIndex(PROVIDER_COL));
            }
        } finally {
            cursor.close();
        }

        // This line is written only if debug was already on, because the flags have not changed
        // yet.
        d("client logcontrol info: " + logControl);
        if (TextUtils.isEmpty(logControl)) return false;

        return setDebugLog(logControl);
    }

    /**
     * Only turns flags on, never off. "all" enables every level and isLogUp; otherwise each letter
     * enables its level by substring match, so "dw" turns on debug and warn. The result is the
     * verbose flag, so "v" or "all" return true and "dw" returns false.
     */
    private static boolean setDebugLog(String logControl) {
        if (logControl.contains("all")) {
            allowV = true;
            LogUtils.allowV = true;
            AnalysisLog.INSTANCE.setAllowV(true);
            allowD = true;
            LogUtils.allowD = true;
            AnalysisLog.INSTANCE.setAllowD(true);
            allowI = true;
            LogUtils.allowI = true;
            AnalysisLog.INSTANCE.setAllowI(true);
            allowW = true;
            LogUtils.allowW = true;
            AnalysisLog.INSTANCE.setAllowW(true);
            allowE = true;
            LogUtils.allowE = true;
            AnalysisLog.INSTANCE.setAllowE(true);
            isLogUp = true;
        } else {
            if (logControl.contains("v")) {
                allowV = true;
                LogUtils.allowV = true;
                AnalysisLog.INSTANCE.setAllowV(true);
            }
            if (logControl.contains("d")) {
                allowD = true;
                LogUtils.allowD = true;
                AnalysisLog.INSTANCE.setAllowD(true);
            }
            if (logControl.contains("i")) {
                allowI = true;
                LogUtils.allowI = true;
                AnalysisLog.INSTANCE.setAllowI(true);
            }
            if (logControl.contains("w")) {
                allowW = true;
                LogUtils.allowW = true;
                AnalysisLog.INSTANCE.setAllowW(true);
            }
            if (logControl.contains("e")) {
                allowE = true;
                LogUtils.allowE = true;
                AnalysisLog.INSTANCE.setAllowE(true);
            }
        }

        // Checked after both branches, so a value such as "dup" turns on debug and also isLogUp.
        if (logControl.contains("up")) {
            isLogUp = true;
        }
        return allowV;
    }

    /**
     * Index 4 skips the VM stack frame, Thread.getStackTrace, this method and the public log
     * method, so it lands on the caller. This must stay called directly from a log method, or the
     * tag names the wrong frame. Example: "TorviNor Foo.bar(L:42)".
     */
    private static String generateTag() {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String callerClazzName = caller.getClassName();
        // lastIndexOf gives -1 for a name with no dot, so +1 yields 0 and the whole name is kept;
        // "a.b.Foo" becomes "Foo".
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        String tag = "%s.%s(L:%d)";
        tag = String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber());
        // With a null prefix the tag is only the location, such as "Foo.bar(L:42)".
        tag = (ComboLog.tag == null) ? tag : ComboLog.tag + " " + tag;
        return tag;
    }

    /**
     * Each public log method calls generateTag itself and directly, so the fixed frame index
     * resolves to this method's caller.
     */
    public static void d(String content) {
        if (allowD) {
            String tag = generateTag();

            if (isLogUp) {
                Log.i(tag, content);
                saveLog(Log.INFO, tag, content, null);
            } else {
                Log.d(tag, content);
                saveLog(Log.DEBUG, tag, content, null);
            }

        }
    }

    public static void d(String content, Throwable tr) {
        if (allowD) {
            String tag = generateTag();

            if (isLogUp) {
                Log.i(tag, content, tr);
                saveLog(Log.INFO, tag, content, tr);
            } else {
                Log.d(tag, content, tr);
                saveLog(Log.DEBUG, tag, content, tr);
            }
        }
    }

    public static void e(String content) {
        if (allowE) {
            String tag = generateTag();
            Log.e(tag, content);
            saveLog(Log.ERROR, tag, content, null);
        }
    }

    public static void e(String content, Throwable tr) {
        if (allowE) {
            String tag = generateTag();
            Log.e(tag, content, tr);
            saveLog(Log.ERROR, tag, content, tr);
        }
    }

    public static void i(String content) {
        if (allowI) {
            String tag = generateTag();
            Log.i(tag, content);
            saveLog(Log.INFO, tag, content, null);
        }
    }

    public static void i(String content, Throwable tr) {
        if (allowI) {
            String tag = generateTag();
            Log.i(tag, content, tr);
            saveLog(Log.INFO, tag, content, tr);
        }
    }

    public static void v(String content) {
        if (allowV) {
            String tag = generateTag();
            if (isLogUp) {
                Log.i(tag, content);
                saveLog(Log.INFO, tag, content, null);
            } else {
                Log.v(tag, content);
                saveLog(Log.VERBOSE, tag, content, null);
            }
        }
    }

    public static void v(String content, Throwable tr) {
        if (allowV) {
            String tag = generateTag();
            if (isLogUp) {
                Log.i(tag, content, tr);
                saveLog(Log.INFO, tag, content, tr);
            } else {
                Log.v(tag, content, tr);
                saveLog(Log.VERBOSE, tag, content, tr);
            }
        }
    }

    public static void w(String content) {
        if (allowW) {
            String tag = generateTag();
            Log.w(tag, content);
            saveLog(Log.WARN, tag, content, null);
        }
    }

    public static void w(String content, Throwable tr) {
        if (allowW) {
            String tag = generateTag();
            Log.w(tag, content, tr);
            saveLog(Log.WARN, tag, content, tr);
        }
    }

    /**
     * Logs only the throwable; the saved content is empty, so the interceptor gets a newline
     * followed by the stack trace.
     */
    public static void w(Throwable tr) {
        if (allowW) {
            String tag = generateTag();

            Log.w(tag, tr);
            saveLog(Log.WARN, tag, "", tr);
        }
    }

    /**
     * Written to logcat as wtf but saved to the interceptor at WARN level.
     */
    public static void wtf(String content) {
        if (allowWtf) {
            String tag = generateTag();
            Log.wtf(tag, content);
            saveLog(Log.WARN, tag, content, null);
        }
    }

    public static void wtf(String content, Throwable tr) {
        if (allowWtf) {
            String tag = generateTag();
            Log.wtf(tag, content, tr);
            saveLog(Log.WARN, tag, content, tr);
        }
    }


    /**
     * Delivers the epoch time in milliseconds, the level constant and the message with a newline
     * and stack trace appended. For a null throwable Log.getStackTraceString returns an empty
     * string, so "hi" is delivered as "hi\n".
     */
    private static void saveLog(int level, String tag, String content, Throwable tr) {
        if (interceptor == null) {
            return;
        }
        interceptor.logDeliver(System.currentTimeMillis(), level, tag, content + "\n" + Log.getStackTraceString(tr));
    }

}
