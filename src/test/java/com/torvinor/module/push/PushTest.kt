/*
 * Robolectric tests drive the push module through ComboInternal.invoke with push_* names and read
 * its answers back from the messages recorded on UnityPlayer, picking each answer out by its event
 * name. Before each test, GameServer is started, MainActivity is set up, env 0 is set and the
 * recorded messages are cleared. After each test, any planted login module is removed and the
 * server is stopped, so one test's login state does not reach the next. Alias checks read the
 * server's alias map, keyed by the device's registration ID, and notification checks read the
 * shadow NotificationManager by notification id.
 */
package com.torvinor.module.push

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import com.landaRen.GetMobileInfo.MainActivity
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IChannelModule
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.push.impl.JPushPush
import com.torvinor.support.waitFor
import com.unity3d.player.UnityPlayer
import cn.jpush.android.api.JPushInterface
import gameserver.GameServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read asks for the shadow of the current NotificationManager instead of
     * holding one from construction.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Reads ModulesManager's private mModules map by reflection so tests can plant or remove a
     * login module directly.
     */
    private val modules = ModulesManager::class.java.getDeclaredField("mModules").apply { isAccessible = true }.get(ModulesManager) as MutableMap<String, Any>
    /**
     * Setup calls pass -1 as their index, so only test calls move this counter.
     */
    private var index = 0

    @Before
    fun start() {
        GameServer.start()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        ComboInternal.invoke("all_set_env", "0", -1)
        // Runs after setup so that answer() and the raw sentMessages checks see only what the test
        // itself triggers.
        UnityPlayer.sentMessages.clear()
    }

    @After
    fun stop() {
        // modules is a shared map, so a proxy left in it by loggedIn would make later tests look
        // logged in.
        modules.remove("login")
        GameServer.stop()
    }

    /** The login module of another area, as far as push reads it: the role and its server. */
    private fun loggedIn() {
        // The proxy looks up the called method's name in the map, so getRoleId gives role-1,
        // getServerId gives server-1 and every other method gives null.
        modules["login"] = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IChannelModule::class.java)) { _, method, _ ->
            mapOf("getRoleId" to "role-1", "getServerId" to "server-1")[method.name]
        }
    }

    /**
     * Pre-increments, so the first call gets 1 and index always equals the latest call's index;
     * the unknown-function test compares against it.
     */
    private fun invoke(name: String, params: String?) = ComboInternal.invoke(name, params, ++index)

    /** The next answer to the game about event, as {ret, msg, data}. */
    private fun answer(event: String): JSONObject {
        var found: JSONObject? = null
        // Polls until a message turns up whose third element parses to JSON with the wanted event;
        // the test fails if waitFor reports failure.
        assertTrue(waitFor {
            // The list is locked while searching and removing, and the match is removed, so two
            // reads for the same event return two answers in the order they were sent.
            found != null || synchronized(UnityPlayer.sentMessages) {
                UnityPlayer.sentMessages.firstOrNull { JSONObject(it[2]).optString("event") == event }?.also {
                    UnityPlayer.sentMessages.remove(it)
                    // The param field holds the answer as a JSON string, so it is parsed a second
                    // time.
                    found = JSONObject(JSONObject(it[2]).getString("param"))
                }
            } != null
        })
        return found!!
    }

    /**
     * Returns null when no active notification has this id, which is how removal is asserted.
     */
    private fun shown(id: Int): Notification? = notifications.activeNotifications.firstOrNull { it.id == id }?.notification

    @Test
    fun aliasAndTagsAreKeptOnTheDeviceAndTheServer() {
        loggedIn()
        // The registration ID is the key under which GameServer stores this device's alias.
        val token = JPushInterface.getRegistrationID(app)
        invoke("push_set_alias", "role-1")
        assertEquals("{\"ret\":0,\"msg\":\"成功\",\"data\":{\"alias\":\"role-1\"}}", answer("push_set_alias").toString())
        assertEquals("role-1", GameServer.aliases[token])

        invoke("push_set_tags", "[\"a\",\"b\"]")
        assertEquals("[\"a\",\"b\"]", answer("push_set_tags").getJSONObject("data").getJSONArray("tags").toString())
        invoke("push_add_tags", "[\"c\"]")
        answer("push_add_tags")
        // Sent through FrameworkHandler with index -1, yet still answered under push_delete_tags,
        // because answers are matched by event.
        FrameworkHandler.instance.invoke("push_delete_tags", "[\"a\"]", -1)
        assertEquals("delete_tags success", answer("push_delete_tags").getString("msg"))
        invoke("push_get_all_tags", null)
        // Setting [a,b], adding [c] and deleting [a] leaves [b,c] in that order.
        assertEquals("[\"b\",\"c\"]", answer("push_get_all_tags").getJSONObject("data").getJSONArray("tags").toString())
        invoke("push_check_tag_bind_state", "b")
        assertEquals(0, answer("push_check_tag_bind_state").getInt("ret"))
        invoke("push_clean_tags", null)
        assertEquals("{\"ret\":0,\"msg\":\"clear_tags success\"}", answer("push_clean_tags").toString())
        invoke("push_check_tag_bind_state", "b")
        // After clean_tags, the same bind check on b gives -201.
        assertEquals(-201, answer("push_check_tag_bind_state").getInt("ret"))

        invoke("push_delete_alias", "role-1")
        assertEquals(0, answer("push_delete_alias").getInt("ret"))
        // Deleting the alias also removes the token's entry on the server.
        assertNull(GameServer.aliases[token])
    }

    @Test
    fun localNotificationShowsAndOpeningAPushTellsTheGame() {
        // time is in seconds since the epoch, set to now so the notification is due at once.
        invoke("push_add_local_notification", "{\"notification_id\":5,\"time\":${System.currentTimeMillis() / 1000},\"title\":\"Hi\",\"content\":\"there\",\"ext\":\"x\"}")
        assertTrue(waitFor { shown(5) != null })
        assertEquals("Hi", shown(5)!!.extras.getString(Notification.EXTRA_TITLE))
        // Sending the content intent acts as a tap: the game gets title, content and ext, and
        // MainActivity is started.
        shown(5)!!.contentIntent.send()
        assertEquals("{\"title\":\"Hi\",\"content\":\"there\",\"ext\":\"x\"}", answer("receive_local_push").toString())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // A push the push service received from its server.
        JPushInterface.showNotification(app, 9, "News", "today", "{}")
        shown(9)!!.contentIntent.send()
        // An ext of {} given to showNotification comes back to the game as an empty string.
        assertEquals("{\"title\":\"News\",\"content\":\"today\",\"ext\":\"\"}", answer("receive_remote_push").toString())
    }

    @Test
    fun tagRequestsInARowAreEachAnsweredUnderTheirOwnName() {
        // All three calls go out before any answer is read; answer() matches by event, so the
        // reading order need not follow the sending order.
        invoke("push_add_tags", "[\"x\"]")
        invoke("push_check_tag_bind_state", "x")
        invoke("push_delete_tags", "[\"x\"]")
        assertEquals(0, answer("push_check_tag_bind_state").getInt("ret"))
        assertEquals("[\"x\"]", answer("push_add_tags").getJSONObject("data").getJSONArray("tags").toString())
        assertEquals("[]", answer("push_delete_tags").getJSONObject("data").getJSONArray("tags").toString())
        assertTrue(JPushPush.tagQueue.isEmpty())
    }

    @Test
    fun failuresAndUnknownFunctionsAreAnswered() {
        invoke("push_set_tags", "[\"a\"]")
        answer("push_set_tags")
        // A single 41-character tag fails with -201, and the following get_all_tags still shows
        // the earlier [a].
        invoke("push_add_tags", "[\"${"t".repeat(41)}\"]")
        assertEquals(-201, answer("push_add_tags").getInt("ret"))
        invoke("push_get_all_tags", null)
        assertEquals("[\"a\"]", answer("push_get_all_tags").getJSONObject("data").getJSONArray("tags").toString())

        invoke("push_set_alias", "role-1")
        // No login module is planted yet, so set_alias fails.
        assertEquals(-201, answer("push_set_alias").getInt("ret"))
        loggedIn()
        invoke("push_delete_alias", "never-set")
        assertEquals("{\"ret\":-201,\"msg\":\"删除alias失败\",\"data\":{\"alias\":\"never-set\"}}", answer("push_delete_alias").toString())

        invoke("push_no_such_function", "{}")
        // The unknown name's answer is read raw from the first recorded message instead of through
        // answer(); it carries the call's index and ret -10.
        assertTrue(waitFor { UnityPlayer.sentMessages.isNotEmpty() })
        val answer = JSONObject(UnityPlayer.sentMessages[0][2])
        assertEquals(index, answer.getInt("index"))
        assertEquals(-10, JSONObject(answer.getString("data")).getInt("ret"))
        // Through invokeReturn, push_get_all_tags returns ret -10, and its ret comes back as a
        // string.
        assertEquals("-10", JSONObject(ComboInternal.invokeReturn("push_get_all_tags", null)).getString("ret"))
    }

    @Test
    fun aNotificationWithoutTitleOrWithDecimalNumbersShowsAsGiven() {
        // notification_id 7.0 and a time with half a second still show as id 7, and a missing
        // title shows as an empty string.
        invoke("push_add_local_notification", "{\"notification_id\":7.0,\"time\":${System.currentTimeMillis() / 1000}.5,\"content\":\"there\"}")
        assertTrue(waitFor { shown(7) != null })
        assertEquals("", shown(7)!!.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString())
        // The removal id 7.0 still matches id 7.
        invoke("push_remove_local_notification", "7.0")
        assertNull(shown(7))
    }

    @Test
    fun removeAndClearDropShownAndComingNotifications() {
        val now = System.currentTimeMillis() / 1000
        // Three notifications are due now, one is due two seconds later and one has no time; only
        // the three due now are expected to show.
        for (id in 1..3) invoke("push_add_local_notification", "{\"notification_id\":$id,\"time\":$now,\"title\":\"t$id\"}")
        invoke("push_add_local_notification", "{\"notification_id\":4,\"time\":${now + 2}}")
        invoke("push_add_local_notification", "{\"title\":\"no time\",\"notification_id\":6}")
        assertTrue(waitFor { notifications.activeNotifications.size == 3 })
        invoke("push_remove_local_notification", "2")
        assertEquals(listOf(1, 3), notifications.activeNotifications.map { it.id }.sorted())
        invoke("push_clear_local_notification", null)
        // Waits past notification 4's due time and idles the main looper, so a scheduled
        // notification that clearing failed to cancel would be active by now.
        Thread.sleep(2500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.activeNotifications.isEmpty())
    }
}
