/*
 * Checks that ComboLog.init reads the combo_log value from a content provider under one fixed
 * authority and switches log levels from it. An interceptor records the level of each log call.
 * With no provider a debug call records nothing. "d" lets debug through, not verbose, and sets
 * both allow flags. "all" makes init return true and logs at upload-mode levels. The interceptor
 * is a static hook, so it is removed at the end.
 */
package com.torvinor.framework.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.landaRen.sdk.analysis.internal.AnalysisLog;
import com.landaRen.support.utils.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ComboLogTest {
    /** The control app's provider: one row whose combo_log column names the levels. */
    public static class LogControl extends ContentProvider {
        /**
         * Static so the test can change the answer between init calls without registering the
         * provider again.
         */
        static String value;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // One column and one row, whatever the query asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"combo_log"});
            cursor.addRow(new Object[]{value});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void initSwitchesOnTheLevelsTheControlNames() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> levels = new ArrayList<>();
        // Records only the level of each intercepted call.
        ComboLog.logIntercept((time, level, tag, content) -> levels.add(level));

        assertFalse("no control app", ComboLog.init(context, "T"));
        // Cleared after each init so only the calls that follow are counted.
        levels.clear();
        ComboLog.d("debug");
        assertEquals(List.of(), levels);

        // From here init finds the provider and reads value as the level list.
        Robolectric.setupContentProvider(LogControl.class, "com.torvinor.framework.control");
        LogControl.value = "d";
        assertFalse(ComboLog.init(context, "T"));
        levels.clear();
        ComboLog.d("debug");
        ComboLog.v("verbose");
        assertEquals(List.of(Log.DEBUG), levels);
        // The "d" level reaches the allow flags of both LogUtils and AnalysisLog.
        assertTrue(LogUtils.allowD && AnalysisLog.INSTANCE.getAllowD());
        assertFalse(LogUtils.allowV || AnalysisLog.INSTANCE.getAllowV());

        LogControl.value = "all";
        assertTrue(ComboLog.init(context, "T"));
        levels.clear();
        ComboLog.v("verbose");
        ComboLog.wtf("wtf");
        // upload mode writes verbose and debug at INFO; wtf reaches the interceptor as WARN
        assertEquals(List.of(Log.INFO, Log.WARN), levels);
        assertTrue(LogUtils.allowV && AnalysisLog.INSTANCE.getAllowV());
        // Removes the static interceptor so later tests do not feed this list.
        ComboLog.logIntercept(null);
    }
}
