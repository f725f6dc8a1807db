/*
 * Builds a full-screen web page container in code: a navigation bar with close, refresh, forward
 * and back buttons above a WebView, plus a white cover layer that can hold a network-error panel
 * over the page. Subclasses supply the WebView through initWebView, which createWebParentView
 * calls once while it assembles the view tree. The lateinit fields webView, navigationBar,
 * ivRefresh, ivLoading and webParentLayout can be read only after that call. The back button walks
 * web history first and falls back to the registered back listener, while close only forwards to
 * its listener. Callers keep the arrow buttons in step with history through updateNavigationView
 * and toggle the cover with showCoverView and closeCoverView.
 */
package com.torvinor.support.basewebview.common.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.view.MainStyleButton
import com.torvinor.support.basewebview.Tools
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.torvinor.support.basewebview.common.utils.ScreenUtils

abstract class BaseContentWebView(context: Context) : FrameLayout(context) {

    /**
     * Created by createErrorTipView as the only child of coverView, and null until
     * createWebParentView runs, which is why every use is a safe call.
     */
    private var errTipsView: LinearLayout? = null

    /**
     * These three nullable buttons are assigned by the createNav*View builders, and
     * isNavigationExist treats the bar as present only when all three are set.
     */
    var ivBack: ImageView? = null
    var ivNext: ImageView? = null

    var ivClose: ImageView? = null
    lateinit var ivRefresh: ImageView
    lateinit var ivLoading: ImageView
    lateinit var webView: WebView
    lateinit var webParentLayout: RelativeLayout
    lateinit var navigationBar: ViewGroup

    private var closeListener: OnClickListener? = null
    private var backListener: OnClickListener? = null

    /**
     * Sibling ids used as RelativeLayout anchors, giving refresh 1, next 2, back 3 and bar 4. Next
     * is laid out LEFT_OF refresh, back LEFT_OF next, and the web container BELOW the bar, so the
     * values must stay distinct within each parent.
     */
    val ID_REFRESH = 0x1
    val ID_NEXT = ID_REFRESH + 1
    val ID_BACK = ID_NEXT + 1
    val ID_NAVIGATION_BAR = ID_BACK + 1
    /**
     * The white layer stacked over the WebView; it starts GONE and is only shown through
     * showCoverView.
     */
    private var coverView: RelativeLayout? = null

    /**
     * Called once from createWebParentView with this view's context. The returned view's layout
     * params are replaced with match_parent, and the refresh, next and back handlers act on it.
     */
    abstract fun initWebView(context: Context): WebView

    fun setCloseOnClickListener(l: View.OnClickListener) {
        closeListener = l
    }

    fun setBackOnClickListener(l: View.OnClickListener) {
        backListener = l
    }

    /**
     * This is false until createNavigationBar has run, so updateNavigationView does nothing before
     * then.
     */
    val isNavigationExist: Boolean
        get() = ivClose != null && ivNext != null && ivBack != null

    /**
     * ERROR_TIP shows the centred error panel, while EMPTY hides it and leaves a plain white
     * sheet. Before createWebParentView both fields are null, so the call has no effect.
     */
    fun showCoverView(type: CoverViewType) {
        if (type === CoverViewType.ERROR_TIP) {
            errTipsView?.setVisibility(View.VISIBLE)
        } else {
            errTipsView?.setVisibility(View.GONE)
        }
        coverView?.setVisibility(View.VISIBLE)
    }

    fun closeCoverView() {
        errTipsView?.setVisibility(View.GONE)
        coverView?.setVisibility(View.GONE)
    }

    /**
     * This acts only while the cover is visible and isSetFrame is true. It then hides the error
     * panel but keeps the white cover up, so an error cover turns into an empty one.
     */
    fun refreshCoverView(isSetFrame: Boolean) {
        if (coverView != null) {
            if (coverView?.getVisibility() == View.VISIBLE) {
                if (isSetFrame) {
                    errTipsView?.setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * Mirrors WebView history onto the arrows. A direction that cannot be followed gets
     * selected=true and clickable=false, which matches the initial state set in
     * createNavigationBar. The refresh button is never touched here.
     */
    fun updateNavigationView() {
        if (isNavigationExist) {
            if (webView.canGoBack()) {
                ivBack?.setClickable(true)
                ivBack?.setSelected(false)
            } else {
                ivBack?.setClickable(false)
                ivBack?.setSelected(true)
            }
            if (webView.canGoForward()) {
                ivNext?.setClickable(true)
                ivNext?.setSelected(false)
            } else {
                ivNext?.setClickable(false)
                ivNext?.setSelected(true)
            }
        }
    }

    /**
     * This must run before any use of webView or the other lateinit views. The finished tree is
     * this FrameLayout holding an empty contentView that stays GONE, then webParentLayout with the
     * loading image, the navigation bar and a web container. That container holds the WebView with
     * the cover on top of it.
     */
    fun createWebParentView() {
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, used for both width and height here and
        // below.
        val fragmentLayout = ViewGroup.LayoutParams(-1, -1)
        this.setLayoutParams(fragmentLayout)
        val contentView = RelativeLayout(getContext())
        contentView.setLayoutParams(ViewGroup.LayoutParams(-1, -1))
        webParentLayout = RelativeLayout(getContext())
        webParentLayout.setLayoutParams(ViewGroup.LayoutParams(-1, -1))

        // setBg also creates ivLoading and adds it first, so the navigation bar and the web
        // container are drawn above it.
        setBg(webParentLayout)
        // navigation bar
        navigationBar = createNavigationBar()
        webParentLayout.addView(navigationBar)

        // web
        val webContainer = FrameLayout(getContext())
        val layoutParams = RelativeLayout.LayoutParams(-1, -1)
        // This rule resolves only because createNavigationBar gave the bar ID_NAVIGATION_BAR and
        // the bar is a sibling inside webParentLayout.
        layoutParams.addRule(RelativeLayout.BELOW, ID_NAVIGATION_BAR)
        webContainer.setLayoutParams(layoutParams)

        webView = initWebView(getContext())
        webView.setLayoutParams(RelativeLayout.LayoutParams(-1, -1))
        webContainer.addView(webView)

        // cover
        coverView = createCoverView()
        webContainer.addView(coverView)
        webParentLayout.addView(webContainer)
        contentView.setVisibility(View.GONE)

        addView(contentView)
        addView(webParentLayout)
    }

    private fun setBg(contentView: RelativeLayout?) {
        contentView?.setBackgroundDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/bg.png"))
        ivLoading = ImageView(getContext())
        // Sizes go through ScreenUtils.getPx, so 325 by 39, with margins of 28 and 33, are units
        // converted for the current screen. The rules added after setLayoutParams still apply,
        // because the same params object is mutated before layout.
        var layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getPx(getContext(), 325), ScreenUtils.getPx(getContext(), 39))
        layoutParams.bottomMargin = ScreenUtils.getPx(getContext(), 28)
        layoutParams.rightMargin = ScreenUtils.getPx(getContext(), 33)
        ivLoading.setLayoutParams(layoutParams)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        ivLoading.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/loading.png"))
        contentView?.addView(ivLoading);
    }

    /**
     * The bar is 88 units high with 4 units of padding above and below and 33 on the right.
     * Refresh must be created before the final state block, because ivRefresh is lateinit and is
     * read there.
     */
    private fun createNavigationBar(): ViewGroup {
        val rootLayout = RelativeLayout(getContext().getApplicationContext())
        rootLayout.setPadding(0, ScreenUtils.getPx(getContext(), 4), ScreenUtils.getPx(getContext(), 33), ScreenUtils.getPx(getContext(), 4))
        rootLayout.setBackgroundDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/navigation_bg.png"))
        rootLayout.setLayoutParams(RelativeLayout.LayoutParams(-1, ScreenUtils.getPx(getContext(), 88)))

        rootLayout.addView(createNavCloseView())
        rootLayout.addView(createNavRefreshView())
        rootLayout.addView(createNavNextView())
        rootLayout.addView(createNavBackView())

        ivBack?.setSelected(true)
        ivNext?.setSelected(true)
        ivRefresh.setSelected(false)
        // This must come after the builders, because setOnClickListener in createNavNextView and
        // createNavBackView makes those views clickable again. Here they are reset to unclickable
        // until updateNavigationView sees history.
        ivBack?.setClickable(false)
        ivNext?.setClickable(false)
        ivRefresh.setClickable(true)
        rootLayout.setId(ID_NAVIGATION_BAR)
        return rootLayout
    }

    /**
     * Refresh is pinned to the bar's bottom-right corner and carries ID_REFRESH so that next can
     * sit to its left. Each of its three state drawables is loaded at the button's 80 by 56 size.
     */
    private fun createNavRefreshView(): RelativeLayout {
        val rootLayout = RelativeLayout(getContext().getApplicationContext())
        var layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56))
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = ScreenUtils.getPx(getContext(), 12)
        rootLayout.setLayoutParams(layoutParams)
        rootLayout.setId(ID_REFRESH)

        ivRefresh = ImageView(getContext().getApplicationContext())
        ivRefresh.setEnabled(true)
        ivRefresh.setClickable(true)
        ivRefresh.setImageDrawable(DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/webview/reload.png", ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/reload_selected.png", ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/reload_unclicked.png", ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56))
            )
        )
        layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56))
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        ivRefresh.setLayoutParams(layoutParams)
        ivRefresh.setScaleType(ImageView.ScaleType.FIT_CENTER)
        // The handler reloads the page unconditionally, and the refresh button stays clickable in
        // every state this class sets.
        ivRefresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                webView.reload()
            }
        });
        rootLayout.addView(ivRefresh)
        return rootLayout
    }

    /**
     * Next sits LEFT_OF refresh with a 20-unit gap and carries ID_NEXT, which back uses as its
     * anchor.
     */
    private fun createNavNextView(): RelativeLayout {
        val rootLayout = RelativeLayout(getContext().getApplicationContext())
        var layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56))
        layoutParams.rightMargin = ScreenUtils.getPx(getContext(), 20)
        layoutParams.addRule(RelativeLayout.LEFT_OF, ID_REFRESH)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = ScreenUtils.getPx(getContext(), 12)
        rootLayout.setLayoutParams(layoutParams)
        rootLayout.setId(ID_NEXT)

        ivNext = ImageView(getContext().getApplicationContext())
        ivNext?.setClickable(true)
        ivNext?.setImageDrawable(DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/webview/forward.png", ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/forward_selected.png", ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/forward_unclicked.png", ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56))
        ))
        layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56))
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        ivNext?.setLayoutParams(layoutParams)
        ivNext?.setScaleType(ImageView.ScaleType.FIT_CENTER)
        ivNext?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // canGoForward is checked again at click time, so a button left clickable while
                // history is stale does nothing instead of calling goForward.
                if (webView.canGoForward()) {
                    webView.goForward()
                }
            }
        });
        rootLayout.addView(ivNext)
        return rootLayout
    }

    /**
     * Back sits LEFT_OF next with the same 20-unit gap, which gives the order back, next, refresh
     * from left to right at the bar's right edge.
     */
    private fun createNavBackView(): RelativeLayout {
        val rootLayout = RelativeLayout(getContext().getApplicationContext())
        var layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56))
        layoutParams.rightMargin = ScreenUtils.getPx(getContext(), 20)
        layoutParams.addRule(RelativeLayout.LEFT_OF, ID_NEXT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = ScreenUtils.getPx(getContext(), 12)
        rootLayout.setLayoutParams(layoutParams)
        rootLayout.setId(ID_BACK)

        ivBack = ImageView(getContext().getApplicationContext())
        ivBack?.setClickable(true)
        ivBack?.setImageDrawable(DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/webview/back.png", ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/back_selected.png", ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/back_unclicked.png", ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56))
        ))
        layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getPx(getContext(), 80), ScreenUtils.getPx(getContext(), 56))
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        ivBack?.setLayoutParams(layoutParams)
        ivBack?.setScaleType(ImageView.ScaleType.FIT_CENTER)
        ivBack?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The page history is used first. backListener, if it was set, is called only when
                // the WebView has no page to go back to while this button is still clickable.
                // updateNavigationView makes the button unclickable in that state.
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    if (backListener != null) {
                        backListener!!.onClick(v)
                    }
                }
            }
        });
        rootLayout.addView(ivBack)
        return rootLayout
    }

    /**
     * Close has no horizontal rule, so it sits at the bar's bottom-left. It uses two drawables at
     * 109 by 52 and gets no id, because no sibling anchors to it.
     */
    private fun createNavCloseView(): RelativeLayout {
        val rootLayout = RelativeLayout(getContext().getApplicationContext())
        var layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getPx(getContext(), 109), ScreenUtils.getPx(getContext(), 52))
        layoutParams.topMargin = ScreenUtils.getPx(getContext(), 1)
        layoutParams.bottomMargin = ScreenUtils.getPx(getContext(), 15)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        rootLayout.setLayoutParams(layoutParams)

        ivClose = ImageView(getContext().getApplicationContext())
        ivClose?.setClickable(true)
        ivClose?.setImageDrawable(
                DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(getContext(), "sdk/webview/close.png", ScreenUtils.getPx(getContext(), 109), ScreenUtils.getPx(getContext(), 52)),
                    DrawableUtils.getDrawable(getContext(), "sdk/webview/close_selected.png", ScreenUtils.getPx(getContext(), 109), ScreenUtils.getPx(getContext(), 52))
                )
        )
        layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getPx(getContext(), 109), ScreenUtils.getPx(getContext(), 52))
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        ivClose?.setLayoutParams(layoutParams)
        ivClose?.setScaleType(ImageView.ScaleType.FIT_CENTER)
        // A click only forwards to closeListener; when no listener was set, the click is dropped.
        ivClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (closeListener != null) {
                    closeListener!!.onClick(v)
                }
            }
        });
        rootLayout.addView(ivClose)
        return rootLayout
    }

    /**
     * The cover is white, fills the web container and starts GONE. The error panel is its only
     * child.
     */
    private fun createCoverView(): RelativeLayout {
        val rootLayout = RelativeLayout(getContext().getApplicationContext())
        rootLayout.setBackgroundColor(Color.WHITE)
        rootLayout.setLayoutParams(RelativeLayout.LayoutParams(-1, -1))
        errTipsView = createErrorTipView()
        rootLayout.addView(errTipsView)
        rootLayout.setVisibility(View.GONE)
        return rootLayout
    }

    /**
     * The panel stacks, top to bottom, a 92-unit icon, two centred text lines loaded through
     * Tools.getString, and a 660 by 75 reload button, all centred in the cover. It starts GONE, so
     * only showCoverView with ERROR_TIP makes it visible.
     */
    private fun createErrorTipView(): LinearLayout {
        val rootLayout = LinearLayout(getContext().getApplicationContext())
        rootLayout.setOrientation(LinearLayout.VERTICAL)
        var layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        rootLayout.setLayoutParams(layoutParams)

        val icon = ImageView(getContext().getApplicationContext())
        icon.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/h5_network_error.png", getPx(92), getPx(92)))
        val iconParams = LinearLayout.LayoutParams(getPx(92), getPx(92))
        iconParams.gravity = Gravity.CENTER_HORIZONTAL
        icon.setLayoutParams(iconParams)
        rootLayout.addView(icon)

        val tip1 = TextView(getContext().getApplicationContext())
        tip1.setText(Tools.getString("network_time_out"))
        // The size is given in raw pixels because getPx has already converted the units; a scaled
        // unit would be converted a second time.
        tip1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_30).toFloat())
        tip1.setTextColor(0xff222224L.toInt())
        tip1.setGravity(Gravity.CENTER)
        val tip1Param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Horizontal margins of 209 units on each side narrow the space the tip text can take, so
        // a long message wraps instead of running edge to edge.
        tip1Param.setMargins(getPx(209), getPx(30), getPx(209), 0)
        tip1Param.gravity = Gravity.CENTER_HORIZONTAL
        tip1.setLayoutParams(tip1Param)
        rootLayout.addView(tip1)

        val tip2 = TextView(getContext().getApplicationContext())
        tip2.setText(Tools.getString("check_network"))
        tip2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())
        tip2.setTextColor(0xff98999eL.toInt())
        tip2.setGravity(Gravity.CENTER)
        val tip2Param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tip2Param.setMargins(getPx(209), getPx(8), getPx(209), 0)
        tip2Param.gravity = Gravity.CENTER_HORIZONTAL
        tip2.setLayoutParams(tip2Param)
        rootLayout.addView(tip2)

        val refreshBtn: MainStyleButton = MainStyleButton(getContext().getApplicationContext())
        val btnParams = LinearLayout.LayoutParams(getPx(660), getPx(75))
        btnParams.topMargin = getPx(105)
        btnParams.gravity = Gravity.CENTER_HORIZONTAL
        refreshBtn.setPadding(0, 0, 0, 0)
        refreshBtn.setText(Tools.getString("refresh"))
        refreshBtn.setGravity(Gravity.CENTER)
        refreshBtn.setLayoutParams(btnParams)
        refreshBtn.setTextSize(getPx(Text.SIZE_30).toFloat())
        refreshBtn.setTextStyle(Typeface.BOLD)
        rootLayout.addView(refreshBtn)
        // This reloads the page without hiding the cover; closing the cover is left to the code
        // that drives showCoverView and closeCoverView.
        refreshBtn.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                webView.reload()
            }
        })

        // Only when isNap is true, the button's text turns dark on press and white on release.
        // Returning false leaves the event unconsumed, so the click listener above still fires.
        if (isNap()) {
            refreshBtn.setOnTouchListener(object : OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    when (event.getAction()) {
                        MotionEvent.ACTION_DOWN -> refreshBtn.setTextColor(0xff333333L.toInt())
                        MotionEvent.ACTION_UP -> refreshBtn.setTextColor(Color.WHITE)
                        else -> {}
                    }
                    return false
                }
            })
        }

        rootLayout.setVisibility(GONE)
        return rootLayout
    }

    private fun getPx(n: Int): Int {
        return ScreenUtils.getPx(getContext(), n)
    }

    /**
     * This is true only for a non-empty gameBiz that contains "nap" as a case-sensitive substring,
     * so "NAP" would not match. The !! cannot throw here, because TextUtils.isEmpty returns true
     * for null and short-circuits first.
     */
    private fun isNap(): Boolean {
        val gameBiz = SDKInfo.gameBiz()
        return !TextUtils.isEmpty(gameBiz) && gameBiz!!.contains("nap")
    }

    /**
     * ERROR_TIP shows the cover with the network-error panel, and EMPTY shows the bare white
     * cover, as showCoverView handles them.
     */
    enum class CoverViewType {
        ERROR_TIP, EMPTY
    }
}
