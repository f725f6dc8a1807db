package com.landaren.combo.framework

import java.util.Observable
import java.util.Observer

/**
 * Hands the app's and the game activity's lifecycle to the modules. Observers get the
 * ActivityStatus or ApplicationStatus constant itself, its data field set first.
 */
object LifecycleManager {
    private class Source : Observable() {
        fun fire(arg: Any) {
            setChanged()
            notifyObservers(arg)
        }
    }

    private val activitySource = Source()
    private val applicationSource = Source()

    fun registerActivityObserver(observer: Observer) = activitySource.addObserver(observer)

    fun registerApplicationObserver(observer: Observer) = applicationSource.addObserver(observer)

    fun notifyActivity(status: ActivityStatus) = activitySource.fire(status)

    fun notifyApplication(status: ApplicationStatus) = applicationSource.fire(status)
}
