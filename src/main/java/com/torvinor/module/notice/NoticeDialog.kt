/*
 * Shows an announcement web page inside a dialog and keeps the page hidden until two independent
 * signals arrive: onPageFinished from the web client and enough progress from the chrome client.
 * Whichever signal comes second calls startAni, which fades and scales the page in. Construction
 * builds an RSA-encrypted cookie from app, channel and login data, syncs it for the region's
 * notice domain, loads the URL and registers the JS bridges. A main-thread Runnable watchdog steps
 * from showing a progress view, to waiting, to giving up and dismissing. Red-point changes and
 * report URLs that arrive while the dialog is hidden are buffered and replayed by reshow, and
 * detaching unregisters everything.
 */
package com.torvinor.module.notice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.notice.js.AnnounceImportantRedPointBridge
import com.torvinor.module.notice.js.AnnounceRedPointBridge
import com.torvinor.module.notice.js.AnnounceReqBridge
import com.torvinor.module.notice.js.CloseBridge
import com.torvinor.module.notice.utils.NetUtils
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.module.notice.view.ExWebView
import com.torvinor.support.basewebview.WebViewChromeClient
import com.torvinor.support.basewebview.js.JsBridge
import com.torvinor.support.basewebview.js.JsFactory
import com.torvinor.support.config.ConfigCenter
import com.landaRen.support.http.Callback
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.RSAUtils
import com.landaRen.sdk.webview.framework.WebViewManager
import com.landaren.combo.MHYCombo
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import org.json.JSONObject

/**
 * With isShow false the page loads while nothing is animated in, because startAni returns early;
 * reshow later sets it true.
 */
class NoticeDialog(activity: Activity, private val url: String?, private var isShow: Boolean = true) : BaseDialog(activity) {

    companion object {
        /**
         * Watchdog states. For a page that never finishes, progress appears at 500 ms, the check
         * runs at 1500 ms, and the dialog is dismissed at 500 + 1000 + 15000 = 16500 ms.
         */
        const val STEP_ONE: Int = 1
        const val STEP_TWO: Int = 2
        const val STEP_THREE: Int = 3
        const val LOADING_TIME: Long = 500L
        const val WAIT_TIME: Long = 1000L
        const val LONGEST_TIME: Long = 1000L * 15L
        const val ANI_TIME: Long = 300L
        /**
         * Base64 RSA public key used only in init to encrypt the JSON cookie payload.
         */
        const val PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArzCajZY2W4+t+96j9JM6\n" +
                    "os6RtMTappWyuE3Wc3OWE2mmsZA/fiKL2WGPAv+qhb25fzjQNGoxpziTF19KQp8u\n" +
                    "clL1/PhW/ofGdg2x81z/vxppvlMrrHweouY+wCOwl43LCCYDuf+4T1y2Q50oNf15\n" +
                    "BCTxbDQXh4xeH3uDwju8iAk6SLNZ4WPbCqx1FZfI+VZgLq6XB2HXa+M0ANBPTpMA\n" +
                    "UMxE+i8HjI/4l4L/GK5l+Fqq3oNx1ZxgwvEg3D77PMsCd1XmtX7C8U7vTPOGWDkq\n" +
                    "7XAmtDVRQp5RGw9EVvX5wGCf4DSrLhWZqQYrG85UvxSHUn+XnGeEljOfO150LLsT\n" +
                    "ewIDAQAB"
        /**
         * Names under which the bridges are registered with JsFactory in init;
         * onDetachedFromWindow removes the same four names.
         */
        const val CLOSE = "close"
        const val ANNOUNCE_REQUEST = "announceRequest"
        const val ANNOUNCE_RED_POINT = "announceRedPoint"
        const val ANNOUNCE_IMPORTANT_RED_POINT = "announceImportantRedPoint"
    }

    lateinit var webView: ExWebView

    val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Set when the page reports red point "false" while the dialog is hidden, so reshow can send
     * that notification later.
     */
    var isDisMissRedPoint: Boolean = false
    var isImportantRedPointDismissed: Boolean = false

    /**
     * Volatile because the watchdog and the web callbacks both read and write it.
     */
    @Volatile
    private var step = 0
    private var isError: Boolean = false

    @Volatile
    private var isPageFinsh: Boolean = false

    @Volatile
    var isProgressFinish: Boolean = false
    var isAniShow: Boolean = false
    /**
     * Report URLs the page asked for while the dialog was hidden; reshow requests each one and
     * then clears the list.
     */
    val cacheReportUrlFromH5 = mutableListOf<String>()

    private val webClient = object : BaseWebClient() {
        // Repeated onPageStarted calls for the same URL return early, so the flags and the running
        // watchdog are not reset mid-load.
        private var currentUrl: String? = null

        override fun onPageStarted(view: WebView?, urlStr: String?, favicon: Bitmap?) {
            ComboLog.d("onPageStarted:$urlStr")
            if (urlStr == currentUrl) {
                return
            }
            ComboLog.d("onPageStarted1:$urlStr")
            currentUrl = urlStr
            // A new page starts with clean flags and the watchdog back at step one.
            isError = false
            isProgressFinish = false
            isPageFinsh = false
            step = STEP_ONE
            super.onPageStarted(view, urlStr, favicon)
            // Removing before posting keeps a single watchdog pending.
            mMainHandler.removeCallbacks(callback)
            mMainHandler.postDelayed(callback, LOADING_TIME)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            ComboLog.d("onPageFinished:$url")
            if (isError) {
                return
            }
            isPageFinsh = true
            // During step two the pending watchdog itself calls startAni when WAIT_TIME ends, so
            // the progress view stays up at least that long. Example: the page finishes at 700 ms,
            // after step two began at 500 ms, and the animation starts at 1500 ms.
            if (step != STEP_TWO && isProgressFinish) {
                mMainHandler.removeCallbacks(callback)
                startAni()
            }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)

            val url: String? = request?.url?.toString()

            val isNetworkAvailable = NetUtils.isNetworkAvailable(view?.context)

            ComboLog.w("onReceivedError:${request?.url},${request?.isForMainFrame},$isNetworkAvailable")

            // With network up, a sub-resource failure only counts when it is a bundle or vendor script/style
            if (isNetworkAvailable && (request == null || !request.isForMainFrame)) {
                // For example, a failed resource ending in js whose URL contains bundle_ is fatal,
                // while a failed image is ignored.
                if ((url?.endsWith("css") == true || url?.endsWith("js") == true) && (url.contains("bundle_") || url.contains("vendors_"))) {
                    isError = true
                    if (this@NoticeDialog.isShowing) {
                        NoticeUtils.showToast("combo_notice_auth_key_failed")
                        mMainHandler.removeCallbacks(callback)
                        this@NoticeDialog.dismiss()
                    }
                }
                return
            }
            // A main-frame failure, or any failure while offline, is fatal. If the dialog is
            // hidden it is not dismissed, but isError makes reshow refuse to show it.
            isError = true
            if (this@NoticeDialog.isShowing) {
                NoticeUtils.showToast("combo_notice_auth_key_failed")
                mMainHandler.removeCallbacks(callback)
                this@NoticeDialog.dismiss()
            }
        }


        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            ComboLog.d("shouldOverrideUrlLoading url :$url")
            // The authority of a URL_KEY-prefixed URL picks the action. "close" and "announce_req"
            // consume the navigation, while a red-point change still falls through to the
            // superclass.
            if (!TextUtils.isEmpty(url) && url!!.startsWith(URL_KEY)) {
                val uri = Uri.parse(url)
                when (uri.authority) {
                    "close" -> {
                        this@NoticeDialog.dismiss()
                        return true
                    }
                    "remove_close" -> {
                    }
                    "load_url" -> {
                    }
                    "announce_req" -> {
                        announceRequest(uri.getQueryParameter("url"))
                        return true
                    }
                    "announcement_red_point" -> {
                        val state = uri.getQueryParameter("state")
                        redPointChange(state)
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        // Applies the same fatal/ignored rule as onReceivedError, but to HTTP error responses.
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            val url: String? = request?.url?.toString()

            val isNetworkAvailable = NetUtils.isNetworkAvailable(view?.context)

            ComboLog.d("onReceivedHttpError:$request,$errorResponse")

            if (isNetworkAvailable && (request == null || !request.isForMainFrame)) {
                if ((url?.endsWith("css") == true || url?.endsWith("js") == true) && (url.contains("bundle_") || url.contains("vendors_"))) {
                    isError = true
                    if (this@NoticeDialog.isShowing) {
                        NoticeUtils.showToast("combo_notice_auth_key_failed")
                        mMainHandler.removeCallbacks(callback)
                        this@NoticeDialog.dismiss()
                    }
                }
                return
            }
            isError = true
            if (this@NoticeDialog.isShowing) {
                NoticeUtils.showToast("combo_notice_auth_key_failed")
                mMainHandler.removeCallbacks(callback)
                this@NoticeDialog.dismiss()
            }
        }
    }

    init {
        prepareWindow()
        val json = JSONObject()
        json.put("app_id", ConfigCenter.currentConfig().appId)
        json.put("channel_id", ConfigCenter.currentConfig().channelId)
        val module: IChannelModule? = MHYCombo.accountModule()
        val loginData: IAccountModule.LoginData? = module?.loginData
        // Without login data, open_id and combo_token are empty strings.
        json.put("open_id", loginData?.openId ?: "")
        json.put("combo_token", loginData?.token ?: "")

        val cookie: String

        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        webView = ExWebView(
            activity.applicationContext,
            ExWebView.NO_NAVIGATION,
            "",
            webClient
        )
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.visibility = View.GONE
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        ComboLog.d("load url $url")
        setContentView(webView)
        cookie = RSAUtils.encryptByPublicKey(json.toString(), PUBLIC_KEY)
        // Remote debugging of web contents is turned on only when the host app is built
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // The area picks the cookie domain. The cookie is written before loadUrl, so the first
        // request already carries announcement_combo_info.
        if (ConfigCenter.currentConfig().area == "os") {
            syncCookie(
                ".notice-os.example",
                arrayOf(
                    "announcement_combo_info=$cookie"
                )
            )
        } else {
            syncCookie(
                ".notice-cn.example",
                arrayOf(
                    "announcement_combo_info=$cookie"
                )
            )
        }
        webView.webView.loadUrl(url!!)

        val webChromeClient =
            WebViewChromeClient(
                SDKConfig.getInstance().activity,
                webView.webView
            )
        webChromeClient.setProgressCallback { webView, newProgress ->
            ComboLog.d("onProgressChanged:$newProgress")
            // 70 percent counts only once the page has finished; otherwise 100 is needed. Example:
            // progress 100 before onPageFinished sets isProgressFinish, and onPageFinished then
            // starts the animation.
            if (newProgress >= 70 && isPageFinsh) {
                progressFinish()
            } else if (newProgress >= 100 && !isProgressFinish) {
                progressFinish()
            }
        }

        // The window's decor view becomes the parent for full-screen video.
        webChromeClient.setVideoShowParentView(window?.decorView as ViewGroup)

        webView.webView.webChromeClient = webChromeClient
        webView.setAction(object : ExWebView.Action {
            override fun onClose() {
                this@NoticeDialog.dismiss()
            }

            override fun onBack() {
                this@NoticeDialog.onBackPressed()
            }
        })
        // Each bridge receives this dialog, so page calls reach announceRequest, the red-point
        // methods or dismissal.
        JsFactory.register(ANNOUNCE_REQUEST, AnnounceReqBridge(this))
        JsFactory.register(ANNOUNCE_RED_POINT, AnnounceRedPointBridge(this))
        JsFactory.register(ANNOUNCE_IMPORTANT_RED_POINT, AnnounceImportantRedPointBridge(this))
        JsFactory.register(CLOSE, CloseBridge(this))
        webView.webView.addJavascriptInterface(JsBridge(webView.webView), "MiHoYoSDKInvoke")

        setCanceledOnTouchOutside(false)

        hideSystemUI()

        // Matches the state onPageStarted sets, so the watchdog starts from step one.
        step = STEP_ONE
    }

    /**
     * Progress-side counterpart of onPageFinished; the step-two exception has the same reason.
     */
    private fun progressFinish() {
        isProgressFinish = true
        if (step != STEP_TWO && isPageFinsh) {
            mMainHandler.removeCallbacks(callback)
            startAni()
        }
    }

    /**
     * While showing, the URL is fetched at once and the response is ignored. While hidden, only
     * non-empty URLs are queued for reshow.
     */
    fun announceRequest(reportUrl: String?) {
        if (isShowing) {
            OkhttpHelper.get(reportUrl, null, object : Callback<String> {
                override fun onFailure(code: Int, msg: String?) {
                }

                override fun onSuccess(response: String?) {
                }
            })
        } else if (!TextUtils.isEmpty(reportUrl)) {
            cacheReportUrlFromH5 += reportUrl!!
        }
    }

    /**
     * Only "false" is deferred while hidden. Any other value, including null, notifies "true" at
     * once.
     */
    fun redPointChange(state: String?) {
        if ("false" == state) {
            if (isShowing) {
                InvokeNotify.notify("notice_red_point", "false")
            } else {
                isDisMissRedPoint = true
            }
        } else {
            InvokeNotify.notify("notice_red_point", "true")
        }
    }

    /**
     * Same deferral rule as redPointChange, for the important red point and its own flag.
     */
    fun importantRedPointStateChange(state: String?) {
        if ("false" == state) {
            if (isShowing) {
                InvokeNotify.notify("notice_important_red_point", "false")
            } else {
                isImportantRedPointDismissed = true
            }
        } else {
            InvokeNotify.notify("notice_important_red_point", "true")
        }
    }

    /**
     * A load that failed while hidden is never shown. Otherwise queued notifications and reports
     * are sent before show.
     */
    fun reshow() {
        if (isError) {
            ComboLog.d("load cache login url failed")
            return
        }
        this@NoticeDialog.isShow = true
        if (this@NoticeDialog.isDisMissRedPoint) {
            InvokeNotify.notify("notice_red_point", "false")
        }
        if (isImportantRedPointDismissed) {
            InvokeNotify.notify("notice_important_red_point", "false")
        }
        if (cacheReportUrlFromH5.isNotEmpty()) {
            cacheReportUrlFromH5.forEach {
                OkhttpHelper.get(it, null, object : Callback<String> {
                    override fun onFailure(code: Int, msg: String?) {
                    }

                    override fun onSuccess(response: String?) {
                    }
                })
            }
            cacheReportUrlFromH5.clear()
        }
        show()
        // An earlier startAni returned because isShow was false, so a page that is already loaded
        // is animated in here.
        if (isPageFinsh && isProgressFinish) {
            startAni()
        }
    }

    override fun show() {
        // The window is shown without focus while the system UI is hidden, then becomes focusable
        // again.
        window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
        hideSystemUI()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    // Loading watchdog: show progress after a delay, wait for the page, give up after LONGEST_TIME
    private val callback = Runnable {
        if (step == STEP_ONE) {
            ProgressViewUtils.show(this@NoticeDialog.window)
            step = STEP_TWO
            setCallback(WAIT_TIME)
        } else if (step == STEP_TWO) {
            // If either flag is still missing after WAIT_TIME, the watchdog moves to the final,
            // longest wait.
            if (!isPageFinsh || !isProgressFinish) {
                step = STEP_THREE
                setCallback(LONGEST_TIME)
            } else {
                startAni()
            }
        } else if (step == STEP_THREE) {
            // The failure toast appears only for a dialog meant to be visible, but the dialog is
            // dismissed either way.
            if (isShow) {
                NoticeUtils.showToast("combo_notice_auth_key_failed")
            }
            ProgressViewUtils.hide(this@NoticeDialog.window)
            this@NoticeDialog.dismiss()
        }
    }

    /**
     * Posts without removing earlier posts; the watchdog calls it once per step change.
     */
    private fun setCallback(time: Long) {
        mMainHandler.postDelayed(callback, time)
    }

    /**
     * Returns early when the dialog is hidden, the page is already visible, or the animation
     * already ran, so repeated triggers from the callbacks and reshow are harmless.
     */
    fun startAni() {
        ComboLog.d("startAni")
        if (!isShow) {
            return
        }
        if (webView.visibility == View.VISIBLE) {
            return
        }
        // The watchdog and progress view are cleared even when isAniShow makes the call return
        // next.
        mMainHandler.removeCallbacks(callback)
        ProgressViewUtils.hide(this@NoticeDialog.window)
        if (isAniShow) {
            return
        }
        if (NoticeModule.announcementShowWithoutAnimator) {
            webView.visibility = View.VISIBLE
        } else {
            // The page fades from 0 to 1 and scales from 0.9 to 1 over ANI_TIME, 300 ms.
            val alpha = ObjectAnimator.ofFloat(webView, "alpha", 0f, 1f)
            val scaleX = ObjectAnimator.ofFloat(webView, "scaleX", 0.9f, 1f)
            val scaleY = ObjectAnimator.ofFloat(webView, "scaleY", 0.9f, 1f)
            val animatorSet = AnimatorSet()
            animatorSet.duration = ANI_TIME
            animatorSet.playTogether(alpha, scaleX, scaleY)

            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // Visibility switches only when the animation starts, so the first visible
                    // frame already has alpha 0.
                    webView.visibility = View.VISIBLE
                }
            })
            animatorSet.start()
        }
        isAniShow = true
    }

    override fun onBackPressed() {
        // Back walks the page history first and closes the dialog only when there is none.
        if (webView.webView.canGoBack()) {
            webView.hideCover()
            webView.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDetachedFromWindow() {
        ProgressViewUtils.hide(this@NoticeDialog.window)
        super.onDetachedFromWindow()
        mMainHandler.removeCallbacks(callback)
        // The dialog leaves the handler's cache, and the server stops once the last cached dialog
        // is gone.
        if (NoticeHandler.instance.dialogCache.keys.contains(this)) {
            NoticeHandler.instance.dialogCache.remove(this)
            if (NoticeHandler.instance.dialogCache.isEmpty()) {
                NoticeHandler.instance.stopServer()
            }
        }
        JsFactory.remove(ANNOUNCE_REQUEST)
        JsFactory.remove(ANNOUNCE_RED_POINT)
        JsFactory.remove(ANNOUNCE_IMPORTANT_RED_POINT)
        JsFactory.remove(CLOSE)
        // Listeners are told the web view closed before it is destroyed and close callbacks run.
        InvokeNotify.notify("uniwebview", "uniwebview://close")
        WebViewManager.getInstance().onDestroy(webView.webView)
        NoticeModule.onAnnouncementEvents.forEach {
            it.onClose()
        }
    }

    /**
     * Sets each cookie for the given domain and flushes it to storage; a null or empty list only
     * flushes.
     */
    private fun syncCookie(url: String, cookieList: Array<String>?) {
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieList?.let {
            if (it.isNotEmpty()) {
                for (cookie in it) {
                    cookieManager.setCookie(url, cookie)
                }
            }
        }
        cookieManager.flush()
    }

}
