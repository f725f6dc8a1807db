/*
 * ActivityCarrier.show() starts this activity with the name and direction as extras. onCreate
 * finds the holder through MiHoYoWebview and hands itself to that carrier, which sets the web view
 * as the content. If the name is unknown, or the holder's carrier is not an ActivityCarrier, the
 * activity finishes at once and carrier stays null.
 */
package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.constants.Window;
import com.torvinor.support.base.utils.WindowUtils;

/**
 * The activity of an ActivityCarrier: holds the named web view in the direction its page asks for.
 */
public class WebViewActivity extends Activity {
    static final String EXTRA_NAME = "webview_name";
    static final String EXTRA_DIRECTION = "win_direction";
    private ActivityCarrier carrier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentWebViewHolder holder = MiHoYoWebview.get(getIntent().getStringExtra(EXTRA_NAME));
        if (holder == null || !(holder.getCarrier() instanceof ActivityCarrier)) {
            finish();
            return;
        }
        // Only the exact text "landscape" gives sensor landscape; a missing extra or any other
        // value gives sensor portrait.
        setRequestedOrientation(Window.WinDirection.LANDSCAPE.get().equals(getIntent().getStringExtra(EXTRA_DIRECTION))
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        WindowUtils.INSTANCE.onWindowCreate(getWindow());
        carrier = (ActivityCarrier) holder.getCarrier();
        carrier.onActivityCreated(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity itself; the carrier either goes
        // back in the page or closes the web view.
        carrier.onActivityBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // carrier is null when onCreate finished early, so there is nothing to detach.
        if (carrier != null) {
            carrier.onActivityDestroyed(this);
        }
    }
}
