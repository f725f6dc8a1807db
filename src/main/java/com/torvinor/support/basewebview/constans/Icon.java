/*
 * Names the web view's image assets as paths relative to the assets folder, each joined onto BASE,
 * in the form that DrawableUtils' asset loaders accept. Interface fields are implicitly public
 * static final, so these are all compile-time constants.
 */
package com.torvinor.support.basewebview.constans;

public interface Icon {
    final String BASE = "sdk/webview/";
    final String BG = BASE + "bg.png";
    final String BACK = BASE + "back.png";
    final String FORWARD = BASE + "forward.png";
    final String RELOAD = BASE + "reload.png";
    final String CLOSE = BASE + "close.png";
    final String LOADING = BASE + "loading.png";
    final String BACK_UNCLICKED = BASE + "back_unclicked.png";
    final String FORWARD_UNCLICKED = BASE + "forward_unclicked.png";
    final String RELOAD_UNCLICKED = BASE + "reload_unclicked.png";
    final String BACK_SELECTED = BASE + "back_selected.png";
    final String FORWARD_SELECTED = BASE + "forward_selected.png";
    final String RELOAD_SELECTED = BASE + "reload_selected.png";
    final String CLOSE_SELECTED = BASE + "close_selected.png";
    final String NAVIGATION_BG = BASE + "navigation_bg.png";
    final String HEXAGONAL = BASE + "hexagonal.png";
    final String WEB_LOADING = BASE + "web_loading.png";
    final String WEB_NETWORK_ERROR = BASE + "h5_network_error.png";
}
