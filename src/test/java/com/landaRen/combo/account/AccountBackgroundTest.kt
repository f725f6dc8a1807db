/*
 * An abstract base brings the app up for account tests. Before each test it resets the SDK's
 * static account state, starts MainActivity and runs all_game_init, then login_init. Tests can
 * then sign in through the login dialog and enter the game with a fixed role. The heartbeat tests
 * count the requests the test server got on the ping path while the main looper's clock moves
 * forward by whole minutes. The reminder test drives the play-time check directly.
 */
package com.landaren.combo.account

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.landaRen.GetMobileInfo.MainActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.framework.ComboInternal
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.support.ServerTest
import com.torvinor.support.waitFor
import com.unity3d.player.UnityPlayer
import gameserver.GameServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The app started with the stand-in server; login() and enterGame() do what the game and player do. */
abstract class AccountGameTest : ServerTest() {
    protected lateinit var main: ActivityController<MainActivity>

    @Before
    fun startApp() {
        // These singletons outlive a single test, so a signed-in user, game data or kept account
        // from an earlier test would otherwise change what login does.
        SDKData.instance.userData = null
        SDKData.instance.gameData.clear()
        MDKConfig.getInstance().clearCurrentAccount()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        ComboInternal.invoke("all_game_init", null, -1)
        ComboInternal.invoke("login_init", null, 1)
    }

    @After
    fun stopReminders() {
        // Both reminders are stopped so their scheduled work does not run into the next test.
        AntiIndulgenceManager.instance.stop()
        FatigueRemindManager.stop()
    }

    /** The player signs in on the vendor SDK's screen. */
    protected fun login() {
        ComboInternal.invoke("login_login", null, 2)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The first two EditText views in the dialog's tree are taken as the account field and the
        // password field.
        val form = views(dialog.window!!.decorView).filterIsInstance<EditText>()
        form[0].setText("player@example.test")
        form[1].setText("p4ssword")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { SDKData.instance.userData != null })
        // Clearing the records leaves only what follows sign-in for the tests to count.
        GameServer.received.clear()
        UnityPlayer.sentMessages.clear()
    }

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    protected fun enterGame() =
        ComboInternal.invoke("login_enter_game", """{"server_id":"s1","role_id":"r7","role_name":"Ren","role_level":"3"}""", 4)
}

@RunWith(RobolectricTestRunner::class)
class AccountBackgroundTest : AccountGameTest() {
    /**
     * A getter, so every read sees all requests received so far.
     */
    private val pings get() = GameServer.receivedOn("combo/guard/api/ping")

    /** Lets the worker thread take the last answer, the given time pass on the app's clock, and the worker run. */
    private fun pass(minutes: Long) {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes))
        Thread.sleep(300)
    }

    @Test
    fun enteredGameSendsHeartbeatsUntilBackground() {
        login()
        enterGame()
        // Entering the game sends the first ping right away, carrying the signed-in user's token.
        assertTrue(waitFor { pings.size == 1 })
        val ping = JSONObject(pings[0].body)
        assertEquals(SDKData.instance.userData!!.token, ping.getString("combo_token"))
        assertEquals("s1", ping.getJSONObject("role").getString("region"))
        assertEquals("r7", ping.getJSONObject("role").getString("uid"))
        // Each five-minute pass in the foreground adds one ping, twenty minutes in the background
        // add none, and resuming starts them again.
        pass(5)
        assertTrue(waitFor { pings.size == 2 })
        main.pause().stop()
        pass(20)
        assertEquals(2, pings.size)
        main.start().resume()
        pass(5)
        assertTrue(waitFor { pings.size == 3 })
    }

    @Test
    fun logoutStopsTheHeartbeat() {
        login()
        enterGame()
        assertTrue(waitFor { pings.size == 1 })
        ComboInternal.invoke("login_logout_without_confirm", null, 5)
        assertTrue(waitFor { SDKData.instance.userData == null })
        // After logout, twenty minutes pass with no further ping.
        pass(20)
        assertEquals(1, pings.size)
    }

    @Test
    fun playTimeReminderNotifiesTheGame() {
        login()
        enterGame()
        // The minute ticks of an hour's play (and one for the day's reset): reminded at 3 and 60 minutes.
        repeat(61) { FatigueRemindManager.fatigueCheck(app) }
        shadowOf(Looper.getMainLooper()).idle()
        // Each recorded message is a triple whose third part is the JSON the game receives; only
        // fatigue_reminder events are kept.
        val reminders = UnityPlayer.sentMessages.map { JSONObject(it[2]) }.filter { it.optString("event") == "fatigue_reminder" }
        assertEquals(2, reminders.size)
        assertTrue(reminders[1].getString("param").startsWith("player"))
    }
}
