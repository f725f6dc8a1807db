/*
 * Base for a replaceable UI screen known by its interface id. showUI runs the presenter's
 * onCreate, pushes the event onto UIStack when the presenter asks for tracing, then calls the
 * subclass's show. closeUI does the reverse: it removes the event from UIStack, runs onDestroy,
 * then calls close. Elements live in an elements manager, by default one built from the interface
 * id, and back presses, destruction and activity results are forwarded to whichever listener was
 * registered last.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent
import com.landaRen.support.utils.LogUtils

//定义一个具体的可替换的交互行为接口
abstract class AbstractComboUIEvent<T : IUILifecycle>(
    val interfaceId: String,
    private val elementsManager: IElementsManager = DefaultElementsManager(interfaceId)
) : IComboUIEvent {
    /**
     * Defaults to a no-op, so an updateUI that arrives before registerUpdateListener is dropped.
     */
    private var updateElementListener: (List<ComboElement>) -> Unit = {}

    /**
     * Internal so that ReplaceableUIManager can carry it over when another implementation takes
     * the same id.
     */
    internal var activityLikeListener: IActivityLikeListener? = null
    abstract val lifecyclePresenter: T

    fun registerActivityLikeListener(listener: IActivityLikeListener) {
        activityLikeListener = listener
    }

    fun registerUpdateListener(updateElementListener: (List<ComboElement>) -> Unit) {
        this.updateElementListener = updateElementListener
    }

    fun elementsManager(): IElementsManager {
        return elementsManager
    }

    protected fun findElementById(elementId: String): ComboElement {
        return elementsManager.getElement(elementId)
    }

    override fun elements(): List<ComboElement> {
        return elementsManager.elements()
    }

    override fun showUI() {
        lifecyclePresenter.onCreate()
        if (lifecyclePresenter.needTraceUIStack()) {
            LogUtils.i("UIStack log push $interfaceId")
            UIStack.push(this)
        }
        show()
    }

    abstract fun show()

    override fun closeUI() {
        if (lifecyclePresenter.needTraceUIStack()) {
            LogUtils.i("UIStack log remove $interfaceId")
            UIStack.remove(this)
        }
        lifecyclePresenter.onDestroy()
        close()
    }

    abstract fun close()

    override fun onBackPressed() {
        activityLikeListener?.onBackPressed()
    }

    override fun onDestroyed() {
        activityLikeListener?.onDestroyed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityLikeListener?.onActivityResult(requestCode, resultCode, data)
    }

    override fun eventId(): String {
        return interfaceId
    }

    override fun updateUI(elements: List<ComboElement>) {
        updateElementListener.invoke(elements)
    }
}
