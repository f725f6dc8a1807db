/*
 * Stand-in for the vendor's WeChat entry screen (WeChat, a social app, is not rebuilt). WeChat
 * starts it with a request; the request's message goes to a hook, then the screen closes. Extras:
 * "wx_request" "show" for a message to show (else a message got from WeChat), "wx_ext_msg" the
 * mini-program extra, "wx_ext_info" an app-extend payload.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        WXMediaMessage message = new WXMediaMessage();
        message.wxminiprogram_ext_msg = request.getStringExtra("wx_ext_msg");
        if (request.hasExtra("wx_ext_info")) {
            WXAppExtendObject extend = new WXAppExtendObject();
            extend.extInfo = request.getStringExtra("wx_ext_info");
            message.mediaObject = extend;
        }
        if ("show".equals(request.getStringExtra("wx_request"))) onShowMessageFromWXReq(message);
        else onGetMessageFromWXReq(message);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage message) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage message) {
    }
}
