package com.landaren.combo.channel.plugin.webview;

import android.app.Activity;
import android.os.Bundle;

/**
 * The channel's account page (the user centre, where the account can be deleted) in a
 * ChannelWebView, loading the URL under "channel_web_url".
 */
public class ChannelWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelWebView webView = new ChannelWebView(this);
        setContentView(webView);
        webView.getWebView().loadUrl(getIntent().getStringExtra("channel_web_url"));
    }
}
