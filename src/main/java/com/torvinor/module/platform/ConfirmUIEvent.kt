package com.torvinor.module.platform

import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.IUILifecycle
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.view.TwoButtonDialog
import org.json.JSONObject

/**
 * The SDK's own "Common.Confirm": a dialog with the text of "Common.Confirm.Notice" and the
 * ".LeftButton" and ".RightButton" buttons. A button runs its element's action, which closes the
 * UI; back is handed to the UI's listener.
 */
class ConfirmUIEvent(name: String) : AbstractComboUIEvent<IUILifecycle>(name) {

    private var dialog: TwoButtonDialog? = null

    override val lifecyclePresenter: IUILifecycle = object : IUILifecycle {
        override fun needTraceUIStack() = true

        override fun onCreate() {}

        override fun onDestroy() {}
    }

    override fun show() {
        val activity = ComboApplication.getCurrentActivity() ?: return
        dialog = TwoButtonDialog(activity, object : TwoButtonDialog.OnClickListener {
            override fun onLeftButtonClick() = use("LeftButton")

            override fun onRightButtonClick() = use("RightButton")
        }, "", text("Notice"), text("LeftButton"), text("RightButton")).apply {
            setOnCancelListener { onBackPressed() }
            show()
        }
    }

    private fun text(part: String) = findElementById("$interfaceId.$part").text

    private fun use(part: String) = findElementById("$interfaceId.$part").invocation(JSONObject(), null)

    override fun close() {
        dialog?.dismiss()
        dialog = null
    }
}
