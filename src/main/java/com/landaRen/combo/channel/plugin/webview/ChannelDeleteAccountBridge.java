/*
 * Closes the hosting web activity and then runs the delete-account callback stored by
 * ChannelWebManager when page script calls this bridge.
 */
package com.landaren.combo.channel.plugin.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.torvinor.support.basewebview.js.BaseCallbackBridge;
import com.landaren.combo.channel.plugin.ChannelLog;

import org.json.JSONObject;

public class ChannelDeleteAccountBridge extends BaseCallbackBridge {
    private Context context;

    public ChannelDeleteAccountBridge(Context context) {
        this.context = context;
    }

    @Override
    public void invoke(WebView view, JSONObject param, String callback) {
        ChannelLog.d("ChannelDeleteAccountBridge receiver invoke");
        // The page is closed before the callback runs; with a context that is not an Activity
        // nothing is closed, but the callback still runs.
        if (context instanceof Activity) {
            ((ChannelWebActivity) context).finish();
        }
        // The callback stays null until showUserCenterToDeleteAccount has run at least once.
        if (ChannelWebManager.getInstance().getDeleteCallBack() != null) {
            ChannelWebManager.getInstance().getDeleteCallBack().doAction();
        }
    }

}
