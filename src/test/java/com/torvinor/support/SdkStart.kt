package com.torvinor.support

import android.app.Application
import android.os.Looper
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.SdkNetConfig
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.config.ConfigCenter
import com.unity3d.player.UnityPlayer
import gameserver.GameServer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A test of code that talks to the stand-in server: it starts the server, then the SDK's config
 * and identity as the app's start does, on env 0.
 */
abstract class ServerTest {
    protected val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun startWithServer() {
        GameServer.start()
        GameServer.received.clear()
        ConfigCenter.init(app)
        BaseInfo.instance.init(app)
        SDKInfo.initSDKInfo(app)
        DeviceUniqueIdentifier.init(app)
        SdkNetConfig.setEnv("0")
    }

    @After
    fun stopServer() = GameServer.stop()
}

/**
 * Runs the main looper until condition holds, for up to five seconds; returns whether it held.
 */
fun waitFor(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return condition()
}

/** The answers the game got since the last call: the "data" object of each OnGetInvokeResponse. */
fun gameAnswers(): List<JSONObject> {
    shadowOf(Looper.getMainLooper()).idle()
    val out = UnityPlayer.sentMessages.filter { it[1] == "OnGetInvokeResponse" }
        .map { JSONObject(JSONObject(it[2]).getString("data")) }
    UnityPlayer.sentMessages.clear()
    return out
}
