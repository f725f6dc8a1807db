/*
 * Checks the framework handler's string-named calls with the main activity set up. invoke sets
 * values, and invokeReturn reads them back or answers an unknown name with an error object.
 * callback posts an event that reaches the engine as one OnNotificationCallback message once the
 * main looper idles. Legacy names split into a module and a camel-case function.
 */
package com.torvinor.framework.base;

import android.os.Looper;

import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.combo.framework.ComboInternal;
import com.torvinor.support.base.info.SDKInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameworkHandlerTest {
    /**
     * The shared singleton, so state one test sets stays for the next; start() clears only the
     * recorded engine messages.
     */
    private final FrameworkHandler handler = FrameworkHandler.Companion.getInstance();

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Cleared so the message count below starts at zero.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void legacyPathBroadcastsAnswersAndCallsBack() throws Throwable {
        handler.invoke("all_set_env", "0", 1);
        ComboInternal.INSTANCE.invoke("all_set_language", "en", 2);
        handler.invoke("all_set_language", "en", 3);
        assertEquals("zh-cn", SDKInfo.INSTANCE.getCallerInfo().getLanguage());
        assertEquals(SDKInfo.INSTANCE.game(), handler.invokeReturn("info_get_game", null));
        // An unknown name answers with a JSON object whose ret is -10.
        assertEquals(-10, new JSONObject(handler.invokeReturn("nothing_here", null)).getInt("ret"));

        handler.callback("share_share", "{\"ret\":0}");
        // The callback reaches the engine only after the main looper runs its queued work; without
        // this idle the size check would see zero.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityPlayer.sentMessages.size());
        // Index 1 of a recorded message holds the method name and index 2 the JSON payload with
        // event and param.
        assertEquals("OnNotificationCallback", UnityPlayer.sentMessages.get(0)[1]);
        JSONObject message = new JSONObject(UnityPlayer.sentMessages.get(0)[2]);
        assertEquals("share_share", message.getString("event"));
        assertEquals("{\"ret\":0}", message.getString("param"));
    }

    @Test
    public void legacyNamesSplitIntoModuleAndCamelCaseFunction() {
        // db_get_apk_channel gives module db, and the rest, get_apk_channel, becomes
        // getApkChannel; a name with no underscore gives null.
        assertEquals("db", handler.parseFuncName("db_get_apk_channel").get(FrameworkHandler.MODULE_NAME));
        assertEquals("getApkChannel", handler.getFuncName("db_get_apk_channel"));
        assertNull(handler.getFuncName("nounderscore"));
    }
}
