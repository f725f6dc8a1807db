/*
 * Writes Android log messages behind per-level switches, and builds each tag from the fixed prefix
 * plus the class, method and line of the code that called the logging method. Every level method
 * checks its flag before generateTag runs, so a disabled level never walks the stack. init enables
 * info, warning, error and wtf, and leaves debug and verbose off until openAll is called.
 */
package com.landaRen.sdk.analysis.internal

import android.util.Log

object AnalysisLog {
    var allowV: Boolean
    var allowD: Boolean
    var allowI: Boolean
    var allowW: Boolean
    var allowE: Boolean
    var allowWtf: Boolean
    private var tag: String? = null

    private fun generateTag(): String {
        // Frame 4 skips the stack-capture frames, generateTag and the level method, which lands on
        // the code that called d, e or another level method. Routing generateTag through one more
        // wrapper call would shift this index.
        val caller = Thread.currentThread().stackTrace[4]
        var tag = "%s.%s(L:%d)".format(caller.className.substringAfterLast('.'), caller.methodName, caller.lineNumber)
        if (this.tag != null) {
            tag = this.tag + " " + tag
        }
        return tag

    }

    fun d(content: String) {
        if (allowD) {
            Log.d(generateTag(), content)
        }
    }

    fun d(content: String, tr: Throwable) {
        if (allowD) {
            Log.d(generateTag(), content, tr)
        }
    }

    fun e(content: String) {
        if (allowE) {
            Log.e(generateTag(), content)
        }
    }

    fun e(content: String, tr: Throwable) {
        if (allowE) {
            Log.e(generateTag(), content, tr)
        }
    }

    fun i(content: String) {
        if (allowI) {
            Log.i(generateTag(), content)
        }
    }

    fun i(content: String, tr: Throwable) {
        if (allowI) {
            Log.i(generateTag(), content, tr)
        }
    }

    fun v(content: String) {
        if (allowV) {
            Log.v(generateTag(), content)
        }
    }

    fun v(content: String, tr: Throwable) {
        if (allowV) {
            Log.v(generateTag(), content, tr)
        }
    }

    fun w(content: String) {
        if (allowW) {
            Log.w(generateTag(), content)
        }
    }

    fun w(content: String, tr: Throwable) {
        if (allowW) {
            Log.w(generateTag(), content, tr)
        }
    }

    fun w(tr: Throwable) {
        if (allowW) {
            Log.w(generateTag(), tr)
        }
    }

    fun wtf(content: String) {
        if (allowWtf) {
            Log.wtf(generateTag(), content)
        }
    }

    fun wtf(content: String, tr: Throwable) {
        if (allowWtf) {
            Log.wtf(generateTag(), content, tr)
        }
    }

    fun openAll() {
        allowD = true
        allowV = true
        allowD = true
        allowI = true
        allowW = true
        allowE = true
        allowWtf = true
    }

    /**
     * Runs after the field declarations, so it replaces the null prefix with AnalysisSDK.
     */
    init {
        tag = "AnalysisSDK"
        allowD = false
        allowV = false
        allowI = true
        allowW = true
        allowE = true
        allowWtf = true
    }
}
