/*
 * Variant for screens hosted in an Activity. startActivity tags the intent with the interface id
 * under "interface_id" before launching it. close finishes the remembered activity on its UI
 * thread and then forgets it.
 */
package com.landaren.combo.plugin.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.landaRen.support.utils.LogUtils

abstract class BaseActivityComboUIEvent<T : IUILifecycle> internal constructor(
    interfaceId: String
) : AbstractComboUIEvent<T>(interfaceId) {

    var activity: Activity? = null

    override fun close() {
        activity?.apply {
            runOnUiThread { closeActivity(this) }
        }
        activity = null
    }

    /**
     * Unlike the base, closing does not touch UIStack; the removal happens in onDestroyed, once
     * the activity is actually gone.
     */
    override fun closeUI() {
        lifecyclePresenter.onDestroy()
        close()
    }

    override fun onDestroyed() {
        if (lifecyclePresenter.needTraceUIStack()) {
            LogUtils.i("UIStack log remove $interfaceId")
            UIStack.remove(this)
        }
        activityLikeListener?.onDestroyed()
    }

    abstract fun closeActivity(activity: Activity)

    fun startActivity(context: Context?, intent: Intent) {
        if (null == context) {
            LogUtils.e("can not show ${intent.component?.className} because of null context")
            return
        }
        intent.putExtra(
            "interface_id",
            interfaceId
        )
        context.startActivity(intent)
    }
}
