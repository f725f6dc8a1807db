package com.torvinor.openapi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.landaRen.support.utils.ActivityManager
import com.landaren.combo.framework.ApplicationStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.torvinor.framework.Initializer
import com.torvinor.framework.base.FrameworkHandler

/**
 * The app's Application: keeps the context and the current activity for the SDK's code.
 */
open class ComboApplication : Application() {

    companion object {
        private var sContext: Context? = null
        private var sCurrentActivity: Activity? = null

        @JvmStatic
        fun getContext(): Context = sContext ?: sCurrentActivity!!.applicationContext

        @JvmStatic
        fun getCurrentActivity(): Activity? = sCurrentActivity

        @JvmStatic
        fun setCurrentActivity(activity: Activity?) {
            sCurrentActivity = activity
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        sContext = this
        ApplicationStatus.ON_ATTACH_BASE_CONTEXT.attachedContextData = ApplicationStatus.AttachedContextData(base)
        LifecycleManager.notifyApplication(ApplicationStatus.ON_ATTACH_BASE_CONTEXT)
        FrameworkHandler.getInstance().attachBaseContext(this)
    }

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                sCurrentActivity = activity
                ActivityManager.getInstance().add(activity)
            }

            override fun onActivityStarted(activity: Activity) = LifecycleObservable.onActivityStarted()

            override fun onActivityResumed(activity: Activity) {
                sCurrentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) = LifecycleObservable.onActivityStopped()

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                if (sCurrentActivity === activity) sCurrentActivity = null
                ActivityManager.getInstance().remove(activity)
            }
        })
        Initializer.start(this)
        FrameworkHandler.getInstance().legacyModules().forEach { it.appOnCreate(this) }
        ApplicationStatus.ON_APP_CREATE.appCreated = ApplicationStatus.AppCreated(this)
        LifecycleManager.notifyApplication(ApplicationStatus.ON_APP_CREATE)
    }
}
