/*
 * Handles WeChat requests routed to the app through the ShareSDK WeChat handler activity. A
 * get-message request logs any mini program extra message, and a show-message request toasts the
 * extInfo of an app-extend media object.
 */
package com.torvinor.module.share.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.landaRen.support.utils.LogUtils;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage wxMsg) {
        if (wxMsg != null && wxMsg.wxminiprogram_ext_msg != null) {
            LogUtils.e(" WXEntryActivity onGetMessageFromWXReq ===> " + wxMsg.wxminiprogram_ext_msg);
        }

        if (wxMsg != null) {
            // Any non-null message brings the app up through its own launch intent, whether or not
            // it carries mini program data.
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMsg) {
        if (wxMsg != null && wxMsg.mediaObject != null
                && (wxMsg.mediaObject instanceof WXAppExtendObject)) {
            Toast.makeText(this, ((WXAppExtendObject) wxMsg.mediaObject).extInfo, Toast.LENGTH_SHORT).show();
        }

    }
}
