/*
 * Wraps Android's Log so each level can be switched on or off through its allow flag, and tags
 * every message with the caller's simple class name, method and line. Each public method checks
 * its flag first, so a disabled level never builds a tag, and only then reads the stack trace.
 */
package com.landaren.combo.channel.plugin

import android.util.Log

object ChannelLog {

    /**
     * Debug and verbose start off; error, info, warn and wtf start on.
     */
    var allowD = false
    var allowE = true
    var allowI = true
    var allowV = false
    var allowW = true
    var allowWtf = true

    // Index 4 is the code that called the logging method
    private fun generateTag(): String {
        var tag = "%s.%s(L:%d)"
        // The fixed index depends on how many frames lie between the logging call and this method,
        // so adding a wrapper in between changes which frame is read.
        val caller =
            Thread.currentThread().stackTrace[4]
        var callerClazzName = caller.className
        // Keeps the text after the last dot, so "a.b.Foo" becomes "Foo"; a name with no dot stays
        // whole, because lastIndexOf gives -1 and substring starts at 0.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1)
        tag = String.format(tag, callerClazzName, caller.methodName, caller.lineNumber)
        tag = "Channel_$tag"
        return tag
    }

    /**
     * The lock is the ChannelLog object, so calls from different threads run one at a time.
     */
    @JvmStatic
    @Synchronized
    fun d(content: String) {
        if (allowD) {
            Log.d(generateTag(), content)
        }
    }

    @JvmStatic
    @Synchronized
    fun d(content: String, tr: Throwable?) {
        if (allowD) {
            Log.d(generateTag(), content, tr)
        }
    }

    @JvmStatic
    @Synchronized
    fun e(content: String) {
        if (allowE) {
            Log.e(generateTag(), content)
        }
    }

    @JvmStatic
    @Synchronized
    fun e(content: String, tr: Throwable?) {
        if (allowE) {
            Log.e(generateTag(), content, tr)
        }
    }

    @JvmStatic
    @Synchronized
    fun i(content: String) {
        if (allowI) {
            Log.i(generateTag(), content)
        }
    }

    @JvmStatic
    @Synchronized
    fun i(content: String, tr: Throwable?) {
        if (allowI) {
            Log.i(generateTag(), content, tr)
        }
    }

    @JvmStatic
    @Synchronized
    fun v(content: String) {
        if (allowV) {
            Log.v(generateTag(), content)
        }
    }

    @JvmStatic
    @Synchronized
    fun v(content: String, tr: Throwable?) {
        if (allowV) {
            Log.v(generateTag(), content, tr)
        }
    }

    @JvmStatic
    @Synchronized
    fun w(content: String) {
        if (allowW) {
            Log.w(generateTag(), content)
        }
    }

    @JvmStatic
    @Synchronized
    fun w(content: String, tr: Throwable?) {
        if (allowW) {
            Log.w(generateTag(), content, tr)
        }
    }


    /**
     * Logs only the throwable, with no message text.
     */
    @JvmStatic
    @Synchronized
    fun w(tr: Throwable?) {
        if (allowW) {
            Log.w(generateTag(), tr)
        }
    }

    @JvmStatic
    @Synchronized
    fun wtf(content: String) {
        if (allowWtf) {
            Log.wtf(generateTag(), content)
        }
    }

    @JvmStatic
    @Synchronized
    fun wtf(content: String, tr: Throwable?) {
        if (allowWtf) {
            Log.wtf(generateTag(), content, tr)
        }
    }
}
