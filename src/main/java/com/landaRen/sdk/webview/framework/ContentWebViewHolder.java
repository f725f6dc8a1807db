/*
 * Shows a ContentWebView inside a carrier that is created lazily, choosing an Activity-based
 * carrier when the loaded URL's win_direction parameter asks for the opposite of the current
 * screen orientation, and a dialog carrier otherwise. The constructor builds the view and wires
 * its close button to close(). load() records the URL that newCarrier() reads, so it must run
 * before the first show() for the orientation check to apply. After close(), load, show, hide, the
 * WebView setting calls and hideNavigationBar return early.
 */
package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.torvinor.support.basewebview.common.utils.ScreenUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.constants.Window;
import com.landaRen.sdk.webview.entity.GameFrame;

/**
 * ============================================================
 * 描述：WebView管理类
 * 1. 默认：WebView以DialogCarrier弹窗形式展示
 * 2. ActivityCarrier
 * 2.1 当用户设置win_direction=landscape且场景为Portrait时，创建ActivityCarrier
 * 2.2 当用户设置win_direction=portrait且场景为Landscape时，创建ActivityCarrier
 */
public class ContentWebViewHolder {
    //内容区WebView
    private ContentWebView contentWebView;
    //载体
    private BaseCarrier carrier;
    //名字
    private String name;
    //窗口的活动
    private Activity activity;
    //WebView加载的链接
    private String url;
    //标记可视器是否被关闭
    private boolean isClosed = false;
    /**
     * Set by setFrame. When non-null, show() applies it to the carrier and refreshes the cover
     * view, and hideNavigationBar does nothing.
     */
    private GameFrame gameFrame;

    /**
     * Read only when newCarrier() builds the carrier, so changing it after the first show() does
     * not affect the carrier already in use.
     */
    private boolean backEnabled = true;

    public ContentWebViewHolder(Activity activity, String name) {
        this.name = name;
        this.activity = activity;
        init();
    }

    /**
     * 初始化窗口
     */
    private void init() {
        //创建ContentWebView
        contentWebView = new ContentWebView(activity, name);
        //设置监听
        registerListener();
    }

    /**
     * 注册监听
     */
    private void registerListener() {
        contentWebView.setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    public void load(String url) {
        if (isClosed) {
            return;
        }

        // The URL is stored even when there is no WebView, because newCarrier() later reads it to
        // pick the carrier type.
        this.url = url;

        if (contentWebView != null && contentWebView.getWebView() != null) {
            contentWebView.getWebView().loadUrl(url);
        }
    }

    /**
     * 展示ContentWebView
     */
    public void show() {
        if (isClosed) {
            return;
        }

        // The carrier is built only on the first show and reused afterwards, so the orientation
        // decision is fixed at that moment.
        if (carrier == null) {
            LogUtils.d("ContentWebView show : carrier is null and will be generated");
            carrier = newCarrier();
            carrier.setWebView(contentWebView);
        }
        carrier.show();
        // The frame is applied again on every show, after carrier.show().
        if (gameFrame != null) {
            carrier.setFrame(gameFrame);
            if (contentWebView != null) {
                contentWebView.refreshCoverView(true);
            }
        }
    }

    public void hide() {
        if (isClosed) {
            return;
        }

        if (carrier != null) {
            carrier.hide();
        }
    }

    public void close() {
        if (isClosed) {
            return;
        }

        if (carrier != null) {
            carrier.close();
        }
        // Set even when no carrier was ever created, so a holder closed before showing can never
        // be shown or loaded afterwards.
        isClosed = true;
    }


    /**
     * Get or Set
     */


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BaseCarrier getCarrier() {
        return carrier;
    }

    public void setCarrier(BaseCarrier carrier) {
        this.carrier = carrier;
    }

    public ContentWebView getContentWebView() {
        return contentWebView;
    }

    public void setContentWebView(ContentWebView contentWebView) {
        this.contentWebView = contentWebView;
    }

    public void setUserAgent(String userAgent) {
        if (isClosed) {
            return;
        }

        if (contentWebView != null && contentWebView.getWebView() != null) {
            contentWebView.getWebView().getSettings().setUserAgentString(userAgent);
        }
    }

    public String getUserAgent() {
        return contentWebView.getWebView().getSettings().getUserAgentString();
    }

    public void setZoomEnable(boolean zoomEnable) {
        if (isClosed) {
            return;
        }

        if (contentWebView != null && contentWebView.getWebView() != null) {
            contentWebView.getWebView().getSettings().setSupportZoom(zoomEnable);
        }
    }

    /**
     * Stored without checking isClosed. It has no visible effect until the next show().
     */
    public void setFrame(int x, int y, int width, int height) {
        gameFrame = new GameFrame(x, y, width, height);
    }

    public void setBouncesEnabled(boolean bouncesEnabled) {
        if (isClosed) {
            return;
        }

        if (contentWebView != null) {
            WebView webView = contentWebView.getWebView();
            if (webView != null) {
                if (bouncesEnabled) {
                    webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                } else {
                    webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
            }
        }
    }

    /**
     * Not guarded by isClosed. It only matters for a carrier that has not been created yet.
     */
    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    public void hideNavigationBar(boolean isHide) {
        if (isClosed) {
            return;
        }

        if (contentWebView != null) {
            // With a custom frame set, the navigation bar request is ignored.
            if (gameFrame == null) {
                contentWebView.hideNavigationBar(isHide);
            }
        }
    }

    /**
     * 根据窗口方向创建Carrier
     */
    private BaseCarrier newCarrier() {
        // A null or empty URL, for example when show() is called before load(), always gives a
        // dialog carrier.
        if (TextUtils.isEmpty(url)) {
            return new DialogCarrier(activity, backEnabled);
        }

        try {
            Uri uri = Uri.parse(url);
            String direction = uri.getQueryParameter("win_direction");

            // Example: with win_direction=landscape and the activity in portrait, needLandscape is
            // true and an ActivityCarrier is created with that direction. If the parameter matches
            // the current orientation or is absent, both flags are false.
            boolean needLandscape = TextUtils.equals(direction, Window.WinDirection.LANDSCAPE.get()) &&
                    ScreenUtils.isPortrait(activity);
            boolean needPortrait = TextUtils.equals(direction, Window.WinDirection.PORTRAIT.get()) &&
                    ScreenUtils.isLandscape(activity);
            //当场景横竖屏不匹配时需要创建新的Activity窗口
            if (needLandscape || needPortrait) {
                return new ActivityCarrier(activity, name, backEnabled, direction);
            }
        } catch (Exception e) {
            LogUtils.d("newCarrier", e);
        }
        return new DialogCarrier(activity, backEnabled);
    }
}
