package com.landaren.combo.framework;

import android.os.Looper;

import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.combo.base.InvokePath;
import com.torvinor.framework.DispatchModule;
import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.module.info.InfoModule;
import com.torvinor.support.SdkStartKt;
import com.torvinor.support.base.info.CallerInfo;
import com.torvinor.support.base.info.SDKInfo;
import com.torvinor.support.config.ConfigCenter;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComboInternalTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPlayer.sentMessages.clear();
    }

    /** What the game set stays in the SDK for the next test: forget it. */
    @After
    public void forgetWhatTheGameSet() {
        CallerInfo info = SDKInfo.INSTANCE.getCallerInfo();
        info.setDeviceId("");
        info.setGame("");
        info.setGameBiz("");
        info.setLanguage("zh-cn");
    }

    /** Messages sent to the game since the last call, after the main looper ran. */
    private List<String[]> sent() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String[]> out = new ArrayList<>(UnityPlayer.sentMessages);
        UnityPlayer.sentMessages.clear();
        return out;
    }

    private String invokeReturn(String name) {
        return ComboInternal.INSTANCE.invokeReturn(name, null);
    }

    @Test
    public void sdkIsInitialisedAtStart() {
        assertSame(activity, SDKConfig.getInstance().getActivity());
        assertSame(InfoModule.INSTANCE, ComboInternal.INSTANCE.info());
        assertSame(DispatchModule.INSTANCE, ComboInternal.INSTANCE.initDispatchModule());
        assertNotNull(SDKInfo.INSTANCE.getEnvInfo());
    }

    @Test
    public void callByNameAnswersTheGameByIndex() throws Exception {
        ComboInternal.INSTANCE.invoke("info_no_such_function", "{}", 7);
        List<String[]> sent = sent();
        assertEquals(1, sent.size());
        assertEquals("OnGetInvokeResponse", sent.get(0)[1]);
        JSONObject answer = new JSONObject(sent.get(0)[2]);
        assertEquals(7, answer.getInt("index"));
        JSONObject data = new JSONObject(answer.getString("data"));
        assertEquals(-10, data.getInt("ret"));
        assertEquals("no such method: no_such_function found in combo.", data.getString("msg"));

        assertEquals(SDKInfo.INSTANCE.gameBiz(), invokeReturn("info_get_game_biz"));
        assertEquals("-10", new JSONObject(invokeReturn("info_no_such_getter")).getString("ret"));
        assertTrue(new JSONObject(invokeReturn("nosuch_get_game")).getString("msg").endsWith("cannot found module nosuch"));
    }

    @Test
    public void envAndIdentityReachTheInfoGetters() {
        ComboInternal.INSTANCE.invoke("all_set_env_and_gamebiz", "{\"env\":\"0\",\"game_biz\":\"landaren_global\"}", 1);
        assertEquals("landaren_global", invokeReturn("info_get_game_biz"));
        ComboInternal.INSTANCE.invoke("all_set_env", "0", 2);
        assertEquals(ConfigCenter.INSTANCE.loadConfig(0).getGameBiz(), invokeReturn("info_get_game_biz"));

        ComboInternal.INSTANCE.invoke("all_set_device_id", "device-1", 3);
        ComboInternal.INSTANCE.invoke("info_set_game_params", "{\"game\":\"game-1\",\"game_biz\":\"biz-1\"}", 4);
        ComboInternal.INSTANCE.invoke("all_set_language", "en", 5);
        assertTrue(sent().isEmpty());
        assertEquals("device-1", invokeReturn("info_get_device_id"));
        assertEquals("game-1", invokeReturn("info_get_game"));
        assertEquals("biz-1", invokeReturn("info_get_game_biz"));
        assertEquals("en", SDKInfo.INSTANCE.getCallerInfo().getLanguage());
    }

    @Test
    public void gameInitFetchesTheDeviceFingerprint() throws Exception {
        GameServer.start();
        try {
            GameServer.received.clear();
            ComboInternal.INSTANCE.invoke("all_game_init", null, 1);
            assertTrue(SdkStartKt.waitFor(() -> !GameServer.receivedOn("/device-fp/api/getFp").isEmpty()));
            assertTrue(sent().isEmpty());
        } finally {
            GameServer.stop();
        }
    }

    @Test
    public void volumeReachesTheModulesPresentAndAnswersNothing() {
        ComboInternal.INSTANCE.invoke("all_set_volume", "30", 1);
        assertTrue(sent().isEmpty());
    }

    @Test
    public void nameSplitsAtTheFirstUnderscore() {
        InvokePath path = InvokePath.Companion.fromPath("info_get_game_biz", "p", 3);
        assertEquals("info", path.getModuleName());
        assertEquals("get_game_biz", path.getMethodName());
        assertTrue(invokeReturn("info").contains("no such method:  found in"));
    }

    @Test
    public void interceptorsSeeEachCallAndAnswerBeforeItGoes() throws Exception {
        List<String> seen = new ArrayList<>();
        ComboInternal.INSTANCE.registerInvokeInterceptor(invocation -> {
            seen.add(invocation.getInvokePath().getModuleName() + "/" + invocation.getInvokePath().getMethodName());
            invocation.proceed();
            return kotlin.Unit.INSTANCE;
        });
        ComboInternal.INSTANCE.registerCallbackInterceptor(result -> {
            seen.add("answer " + result.getInvokeIndex() + " " + UnityPlayer.sentMessages.size());
            return kotlin.Unit.INSTANCE;
        });
        ComboInternal.INSTANCE.invoke("info_no_such_function", "{}", 9);
        assertEquals(1, sent().size());
        assertEquals(List.of("info/no_such_function", "answer 9 0"), seen);
    }

    @Test
    public void callsFromOtherThreadsAreRunOnTheMainThread() throws Exception {
        Thread game = new Thread(() -> ComboInternal.INSTANCE.invoke("info_no_such_function", "{}", 11));
        game.start();
        game.join();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertEquals(11, new JSONObject(sent().get(0)[2]).getInt("index"));
    }

    @Test
    public void negativeIndexAnswersNothing() {
        ComboInternal.INSTANCE.invoke("info_no_such_function", "{}", -1);
        assertTrue(sent().isEmpty());
    }

    @Test
    public void modulesStartInTheFactoryOrder() {
        assertEquals(List.of(InfoModule.INSTANCE, DispatchModule.INSTANCE), new ArrayList<>(ModulesManager.INSTANCE.comboModules()).subList(0, 2));
    }
}
