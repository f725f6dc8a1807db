/*
 * Measures the soft keyboard's height with a transparent PopupWindow that has zero width and full
 * height, laid over the activity's content view. The popup resizes for the input method. On each
 * global layout pass, handleOnGlobalLayout subtracts the bottom of its visible frame from the real
 * display height read in initDisplayMetrics. Heights above a minimum are reported as shown and a
 * drop back to the minimum or below is reported as hidden, through the observer set by
 * setKeyboardHeightObserver. start needs the content view to have a window token; close drops the
 * observer and dismisses the popup.
 */
package com.landaRen.sdk.webview.common.system.software.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.landaRen.support.utils.ScreenUtils;

public class KeyboardHeightProvider extends PopupWindow {

    private static final String TAG = "sample_" + KeyboardHeightProvider.class.getSimpleName();

    private Activity activity;
    private View popupView;
    private View parentView;
    private OnKeyboardChangedListener observer;

    /**
     * Keyboard height between 0 and the screen height.
     */
    private int keyboardHeight;

    /**
     * 键盘可见后的最小高度
     */
    private int mMinKeyboardHeightDetected;

    /**
     * Physical display size from getRealMetrics rather than the window size, so the difference
     * with the visible bottom counts everything below the visible frame.
     */
    private DisplayMetrics screenDisplayMetrics;

    /**
     * The orientation screenDisplayMetrics were read in.
     */
    private int screenOrientation;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        // Pixel threshold from ScreenUtils.dip2px for 60; differences at or below it, such as
        // space taken below the visible frame while no keyboard is up, count as no keyboard.
        mMinKeyboardHeightDetected = ScreenUtils.dip2px(activity, 60.0F);
        popupView = new LinearLayout(activity);
        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        setContentView(popupView);
        // Adjust-resize together with INPUT_METHOD_NEEDED lets the popup's own window shrink when
        // the keyboard opens, and that shrink is what the visible-frame bottom measures.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置 InputMethodMode = Needed
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        parentView = activity.findViewById(android.R.id.content);

        // Zero width means the popup covers no part of the activity, while full height keeps its
        // frame spanning the window.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        initDisplayMetrics();

        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (popupView != null) {
                    handleOnGlobalLayout();
                }
            }
        });
    }

    /**
     * Stores the window metrics and reads the real screen metrics.
     */
    private void initDisplayMetrics() {
        screenOrientation = getScreenOrientation();

        DisplayMetrics windowDisplayMetrics = activity.getResources().getDisplayMetrics();
        // sync windowDisplayMetrics
        DisplayMetricsHolder.setWindowDisplayMetrics(windowDisplayMetrics);
        // screenDisplayMetrics
        screenDisplayMetrics = new DisplayMetrics();
        screenDisplayMetrics.setTo(windowDisplayMetrics);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            throw new AssertionError();
        }
        windowManager.getDefaultDisplay().getRealMetrics(screenDisplayMetrics);
    }

    public void start() {

        // Showing a popup needs the parent's window token, so a call made before the content view
        // is attached does nothing and must be repeated later; a call while already showing is
        // ignored.
        if (!isShowing() && parentView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        // Cleared before dismissing so no later layout pass reaches the old listener.
        observer = null;
        dismiss();
    }


    public void setKeyboardHeightObserver(OnKeyboardChangedListener observer) {
        this.observer = observer;
    }

    /**
     * Popup window itself is as big as the window of the Activity.
     * The keyboard can then be calculated by extracting the popup view bottom.
     */
    private void handleOnGlobalLayout() {
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        /*
         * 取得可视区域的bottom值，
         * 用 screenDisplayMetrics.heightPixels 减去bottom 就是键盘的高度
         */
        // A rotation changes the screen height, so the metrics are read again in the new one.
        if (getScreenOrientation() != screenOrientation) {
            initDisplayMetrics();
        }
        int actualKeyboardHeight = screenDisplayMetrics.heightPixels - rect.bottom;

        // Example with a 2400 px display and a 180 px threshold: a bottom of 1500 gives 900, which
        // differs from the stored 0 and exceeds 180, so onChange(true, 900, ...) fires. A later
        // bottom of 2400 gives 0, which resets the stored height and fires onChange(false, 0, ...)
        // once. Repeated equal heights report nothing.
        if (keyboardHeight != actualKeyboardHeight && actualKeyboardHeight > mMinKeyboardHeightDetected) {
            keyboardHeight = actualKeyboardHeight;
            if (observer != null) {
                observer.onChange(true, actualKeyboardHeight, rect.width(), rect.bottom);
            }
        } else if (keyboardHeight != 0 && actualKeyboardHeight <= mMinKeyboardHeightDetected) {
            keyboardHeight = 0;
            if (observer != null) {
                observer.onChange(false, 0, rect.width(), rect.bottom);
            }
        }
    }

    private int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }
}
