package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.content.Intent;

/**
 * Shows a named web view in an activity of its own, turned to the direction the page asks for
 * (win_direction) when the game's activity stands the other way.
 */
public class ActivityCarrier extends BaseCarrier {
    private final String name;
    private final String direction;
    private WebViewActivity carrierActivity;

    public ActivityCarrier(Activity activity, String name, boolean backEnabled, String direction) {
        super(activity, backEnabled);
        this.name = name;
        this.direction = direction;
    }

    @Override
    public void show() {
        if (carrierActivity == null) {
            activity.startActivity(new Intent(activity, WebViewActivity.class)
                    .putExtra(WebViewActivity.EXTRA_NAME, name)
                    .putExtra(WebViewActivity.EXTRA_DIRECTION, direction));
        }
    }

    @Override
    public void hide() {
        if (carrierActivity != null) {
            carrierActivity.finish();
        }
    }

    @Override
    public void close() {
        hide();
        contentWebView.destroy();
    }

    /** The activity started by show() takes the web view. */
    void onActivityCreated(WebViewActivity created) {
        carrierActivity = created;
        created.setContentView(attach(created));
        created.getWindow().getDecorView().post(() -> adaptCutout(created.getWindow().getDecorView().getRootWindowInsets()));
    }

    /** Back pressed in the activity. */
    void onActivityBack() {
        onBack();
    }

    /** The activity is gone, so show() starts a new one. */
    void onActivityDestroyed(WebViewActivity destroyed) {
        if (carrierActivity == destroyed) {
            detach();
            carrierActivity = null;
        }
    }
}
