/*
 * Opens the user-center page in ChannelWebActivity for account deletion and keeps the caller's
 * callback so the web bridge can fire it later. One lazily created instance holds that callback:
 * showUserCenterToDeleteAccount stores it, builds the page URL from config, user data and SDK
 * info, and starts the activity. ChannelDeleteAccountBridge then reads the callback through
 * getDeleteCallBack when the page asks to close the account. Each call replaces the earlier
 * callback.
 */
package com.landaren.combo.channel.plugin.webview;

import android.content.Intent;

import com.torvinor.module.platform.data.SDKData;
import com.torvinor.openapi.ComboApplication;
import com.landaren.combo.channel.plugin.ChannelLog;
import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.config.EnvConfig;
import com.torvinor.support.base.info.SDKInfo;

public class ChannelWebManager {
    /**
     * Null before the first showUserCenterToDeleteAccount call and never cleared afterwards.
     */
    private ChannelWebManager.DeleteActionCallback deleteActionCallback;

    public interface DeleteActionCallback {
        void doAction();
    }

    public void showUserCenterToDeleteAccount(ChannelWebManager.DeleteActionCallback callBack) {
        this.deleteActionCallback = callBack;
        EnvConfig config = ConfigCenter.INSTANCE.currentConfig();
        // The query string is appended straight after the configured base URL, so that URL must
        // already end where parameters can follow; the five %s slots are filled in order with
        // token, open id, combo id, biz and channel id.
        String template = config.url("userCenterURL") + "token=%s&uid=%s&comboid=%s&hideTitle=true&platform=" + SDKInfo.INSTANCE.getClientType() + "#/?type=game&game=sdk&biz=%s&channelId=%s";
        String completeUrl = String.format(template,
                SDKData.Companion.getInstance().getUserData().getToken(),
                SDKData.Companion.getInstance().getUserData().getOpenId(),
                SDKData.Companion.getInstance().getUserData().getComboId(),
                SDKInfo.INSTANCE.gameBiz(),
                SDKInfo.INSTANCE.getChannelId());
        // Log the template only, so the user token is not written to the log
        ChannelLog.i("showUserCenterToDeleteAccount url :" + template);
        // A current activity is required here, both to build the intent and to start it.
        Intent intent = new Intent(ComboApplication.getCurrentActivity(), ChannelWebActivity.class);
        intent.putExtra("channel_web_url", completeUrl);
        ComboApplication.getCurrentActivity().startActivity(intent);
    }

    /**
     * The JVM initialises this holder class only once, on the first getInstance call.
     */
    private static class Inner {
        private static final ChannelWebManager INSTANCE = new ChannelWebManager();
    }

    public static ChannelWebManager getInstance() {
        return ChannelWebManager.Inner.INSTANCE;
    }

    public ChannelWebManager.DeleteActionCallback getDeleteCallBack() {
        return deleteActionCallback;
    }

}
