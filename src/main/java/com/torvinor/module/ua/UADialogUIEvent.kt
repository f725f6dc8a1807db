package com.torvinor.module.ua

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.IUILifecycle
import com.torvinor.openapi.ComboApplication

/**
 * The SDK's own agreement screen: a dialog over the current activity holding the layout of this
 * UI. It stays until the player answers, and closes when hide() sends the finish broadcast.
 */
class UADialogUIEvent(
    interfaceId: String,
    override val lifecyclePresenter: IUILifecycle,
    private val layout: (Context) -> View
) : AbstractComboUIEvent<IUILifecycle>(interfaceId) {

    private var dialog: Dialog? = null

    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = closeUI()
    }

    override fun show() {
        val activity = ComboApplication.getCurrentActivity() ?: return
        dialog = Dialog(activity).apply {
            setCancelable(false)
            setContentView(layout(activity))
            show()
        }
        ComboApplication.getContext().registerReceiver(
            finishReceiver, IntentFilter(UserAgreementHandler.FINISH_ACTION), Context.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Hides the screen while another one asks over it, and shows it again.
     */
    fun setVisible(visible: Boolean) {
        if (visible) dialog?.show() else dialog?.hide()
    }

    override fun close() {
        dialog?.let {
            ComboApplication.getContext().unregisterReceiver(finishReceiver)
            it.dismiss()
        }
        dialog = null
    }
}
