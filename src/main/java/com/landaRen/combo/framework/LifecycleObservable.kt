package com.landaren.combo.framework

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells when the app goes to the foreground (first activity started) and to the background
 * (last activity stopped).
 */
object LifecycleObservable {
    interface ApplicationLifecycleCallback {
        fun onForeground()

        fun onBackground()
    }

    private val callbacks = CopyOnWriteArrayList<ApplicationLifecycleCallback>()
    private var started = 0

    fun registerApplicationObserver(callback: ApplicationLifecycleCallback) {
        callbacks.add(callback)
    }

    fun onActivityStarted() {
        if (started++ == 0) callbacks.forEach { it.onForeground() }
    }

    fun onActivityStopped() {
        if (started > 0 && --started == 0) callbacks.forEach { it.onBackground() }
    }
}
