/*
 * A single shared instance keeps a list of activities that callers add and remove, and hasActivity
 * reports whether any remain. All three methods lock that instance, so calls from several threads
 * take turns on the list.
 */
package com.landaRen.support.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activities that are created and not yet destroyed; ComboApplication reports them.
 */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        // Only the first equal entry is dropped, so an activity added twice must be removed twice;
        // removing one that was never added changes nothing.
        activities.remove(activity);
    }

    public synchronized boolean hasActivity() {
        return !activities.isEmpty();
    }
}
