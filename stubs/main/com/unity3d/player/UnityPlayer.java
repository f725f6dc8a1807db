/*
 * Stand-in for the Unity engine's player view (the host program, not rebuilt here).
 * It shows an empty view where the engine would draw, keeps the current activity, and
 * records every message the SDK sends to the game so the game console can print it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Messages sent to the game, each as {gameObject, method, message}, oldest first. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, method, message});
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }
}
