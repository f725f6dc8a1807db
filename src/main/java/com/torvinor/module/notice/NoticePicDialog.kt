/*
 * Builds a full-screen notice dialog whose content, touch and back handling are delegated to a
 * portrait or landscape view, chosen once from the orientation at construction. The view reports
 * load results through onLoadResult, which also sets isReady, and close events through
 * closeListener. The caller waits for the load result, may set a close listener, and then calls
 * show or showWithAnimator. show can also report the image as consumed.
 */
package com.torvinor.module.notice

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.torvinor.module.notice.view.INoticePicView
import com.torvinor.module.notice.view.NoticePicLandscapeView
import com.torvinor.module.notice.view.NoticePicPortraitView

/**
 * 弹窗类
 *
 * @param activity 上下文
 * @param url 网页地址
 * @param uniwebview 插件名字数据
 * @param mode 窗口模式
 */
class NoticePicDialog(
    activity: Activity,
    val url: String,
    uniwebview: String,
    val id: Int,
    val mode: Int,
    private val onLoadResult: (Boolean, NoticePicDialog) -> Unit,
) : BaseDialog(activity) {

    private var noticePicView: INoticePicView? = null
    private var closeListener: ((Boolean) -> Unit)? = null
    var isReady: Boolean = false

    /**
     * noticePicView must be created and initialised before createContentView runs, since otherwise
     * the content falls back to an empty layout.
     */
    init {
        val configuration = activity.resources.configuration
        noticePicView = if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            NoticePicPortraitView(activity, this)
        } else {
            NoticePicLandscapeView(activity, this)
        }
        noticePicView!!.init(url, uniwebview, id, mode, { isReady ->
            this.isReady = isReady
            onLoadResult(isReady, this)
        }, closeCallback@{ isManual ->
            closeListener?.invoke(isManual)
        })
        prepareWindow()
        setContentView(createContentView())
        hideSystemUI()
    }

    fun showWithAnimator() {
        // The image starts GONE, then fades from 0 to 1 and scales from 0.9 to 1 on both axes over
        // 300 ms; making it visible is left to the listener.
        val contentView = noticePicView!!.imageView()
        contentView.visibility = View.GONE
        val animAlpha = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f)
        val animScaleX = ObjectAnimator.ofFloat(contentView, "scaleX", 0.9f, 1f)
        val animScaleY = ObjectAnimator.ofFloat(contentView, "scaleY", 0.9f, 1f)
        val set = AnimatorSet()
        set.duration = 300L
        set.playTogether(animAlpha, animScaleX, animScaleY)
        set.addListener(NoticePicDialogShowWithAnimatorListener(contentView))
        set.start()
    }

    fun setCloseListener(closeListener: (Boolean) -> Unit) {
        this.closeListener = closeListener
    }

    /**
     * 显示弹窗
     *
     * @param report 是否上报消耗
     */
    fun show(report: Boolean) {
        // set NOT_FOCUSABLE
        window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
        hideSystemUI()
        // 清除NOT_FOCUSABLE
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        if (report) {
            // The consume report goes through the handler singleton using this dialog's id.
            NoticePicHandler.getInstance().consumeAlertPic(id)
        }
    }

    /**
     * 创建内容视图
     *
     * @return 内容视图
     */
    private fun createContentView(): View {
        val noticePicView = noticePicView
        if (noticePicView != null) {
            val contentView = noticePicView.createContentView()
            if (contentView != null) {
                return contentView
            }
        }
        // With no view, or a view that builds no content, an empty layout keeps setContentView
        // valid.
        return RelativeLayout(this.activity.applicationContext)
    }

    /**
     * 显示安全插入
     *
     * @param height 安全高度
     */
    override fun showSafeInsetHeight(height: Int) {
        super.showSafeInsetHeight(height)
        // The base dialog handles the inset first, then the delegate view adjusts its own layout
        // to the same height.
        noticePicView?.showSafeInsetHeight(height)
    }

    /**
     * touch 监听
     *
     * @param event touch事件
     * @return 事件是否被消费
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        noticePicView?.let {
            // Touches go only to the delegate view; without one, nothing is consumed.
            return it.onTouchEvent(event)
        }
        return false
    }

    /**
     * 返回键监听
     *
     */
    override fun onBackPressed() {
        val view = noticePicView ?: return
        val result = view.onBackPressed()
        // The delegate returns true when it handled back itself, and only false falls back to the
        // default dialog handling.
        if (!result) {
            super.onBackPressed()
        }
    }
}
