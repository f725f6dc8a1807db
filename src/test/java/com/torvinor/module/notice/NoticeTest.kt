/*
 * Exercises the notice module against the local game server. It covers opening the board with
 * query parameters from a faked login module, page calls over the script bridge, and the pop
 * notice prepared at game enter. It also covers alert pictures checked, shown and consumed, auth
 * keys requested and cached per URL, failure paths and the game volume. The login module is a
 * dynamic proxy put into the modules map; leave() removes it, closes any board and clears the key
 * cache and consumed pictures so tests don't share state. Events for the game are read from the
 * recorded engine messages after the main looper idles.
 */
package com.torvinor.module.notice

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.landaRen.GetMobileInfo.MainActivity
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.account.ICNChannelModule
import com.landaren.combo.interf.IChannelModule
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.support.basewebview.js.JsBridge
import com.torvinor.support.ServerTest
import com.torvinor.support.gameAnswers
import com.torvinor.support.waitFor
import com.unity3d.player.UnityPlayer
import gameserver.GameServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class NoticeTest : ServerTest() {
    /**
     * The private module map, read by reflection so a test can put in or remove the "login" module
     * the notices query.
     */
    private val modules = ModulesManager::class.java.getDeclaredField("mModules").apply { isAccessible = true }.get(ModulesManager) as MutableMap<String, Any>
    private val page = "http://127.0.0.1:28417/notice/index.html?auth_appid=announcement"
    /**
     * Callback id, increased on each invoke so every call gets its own id.
     */
    private var index = 0

    @Before
    fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        GameServer.received.clear()
        UnityPlayer.sentMessages.clear()
    }

    @After
    fun leave() {
        modules.remove("login")
        NoticeHandler.instance.closeNotice()
        NoticeHandler.instance.cacheAuthKeyMap.clear()
        GameServer.consumedPics.clear()
    }

    /** The login module of another area, as far as the notices read it: the role, its server and level, the login data. */
    private fun loggedIn() {
        // open-7 and token-7 come back as open_id and combo_token in the key request.
        val loginData = IAccountModule.LoginData(7, "open-7", "token-7", false, false, false, 0, "", "")
        // Answers by method name; any other method returns null, and antiAddictionIntervalTime
        // gets 0L because a primitive long return cannot take null.
        modules["login"] = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IChannelModule::class.java, ICNChannelModule::class.java)) { _, method, _ ->
            mapOf("getRoleId" to "role-1", "getServerId" to "server-1", "getRoleLevel" to "12", "getLoginData" to loginData, "antiAddictionIntervalTime" to 0L)[method.name]
        }
    }

    private fun invoke(name: String, params: String? = null) = ComboInternal.invoke(name, params, ++index)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The events sent to the game since the last call, as [event, param]. */
    private fun notifies(): List<List<String>> {
        // Idles first so callbacks posted to the main thread have reached the engine, and clears
        // afterwards so each call returns only new events.
        idle()
        val out = UnityPlayer.sentMessages.filter { it[1] == "OnNotificationCallback" }
            .map { JSONObject(it[2]).let { n -> listOf(n.getString("event"), n.getString("param")) } }
        UnityPlayer.sentMessages.clear()
        return out
    }

    /** The notice board on top and the web view of its page. */
    private fun board(): Pair<NoticeDialog, WebView> {
        idle()
        // The cast fails if the latest dialog is not the notice board.
        val dialog = ShadowDialog.getLatestDialog() as NoticeDialog
        return dialog to dialog.webView.webView
    }

    /** The page calls the SDK through its script interface; returns what its callback got. */
    private fun pageCalls(webView: WebView, type: String, data: String = "{}"): JSONObject? {
        val bridge = shadowOf(webView).getJavascriptInterface("MiHoYoSDKInvoke") as JsBridge
        // The SDK answers by evaluating javascript:answer(...), which is unwrapped below into the
        // JSON it carried.
        bridge.postMessage("""{"type":"$type","data":$data,"callback":"answer"}""")
        idle()
        // Null when no script has been evaluated.
        val script = shadowOf(webView).lastEvaluatedJavascript ?: return null
        return JSONObject(script.removePrefix("javascript:answer(").removeSuffix(")"))
    }

    @Test
    fun noticeBoardOpensWithThePlayersPageTellsRedDotsAndClosesToTheGame() {
        loggedIn()
        invoke("notice_init_url", page)
        invoke("notice_open")
        val (dialog, webView) = board()
        assertTrue(dialog.isShowing)
        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("/notice/index.html", url.path)
        // The loaded URL carries the player's role, level and server as uid, level and region,
        // besides the fixed keys.
        for ((key, value) in mapOf("auth_appid" to "announcement", "login_need" to "2", "uid" to "role-1", "level" to "12", "region" to "server-1", "game_biz" to "landaren_cn", "channel_id" to "1")) {
            assertEquals(key, value, url.getQueryParameter(key))
        }
        // The page finishes loading: the board appears.
        val client = shadowOf(webView).webViewClient
        // Robolectric loads nothing, so start, finish and progress 100 are reported by hand before
        // the board turns visible.
        client.onPageStarted(webView, url.toString(), null)
        client.onPageFinished(webView, url.toString())
        shadowOf(webView).webChromeClient!!.onProgressChanged(webView, 100)
        idle()
        assertTrue(dialog.webView.visibility == android.view.View.VISIBLE)

        pageCalls(webView, "announceRedPoint", """{"state":"false"}""")
        pageCalls(webView, "announceImportantRedPoint", """{"state":"true"}""")
        client.shouldOverrideUrlLoading(webView, "uniwebview://announcement_red_point?state=true")
        // Red points set through the bridge and through a uniwebview URL both reach the game as
        // events, in call order.
        assertEquals(listOf(listOf("notice_red_point", "false"), listOf("notice_important_red_point", "true"), listOf("notice_red_point", "true")), notifies())

        pageCalls(webView, "close")
        assertFalse(dialog.isShowing)
        assertEquals(listOf(listOf("uniwebview", "uniwebview://close")), notifies())
    }

    @Test
    fun popNoticePreparedAtGameEnterShowsOnceUntilLogout() {
        loggedIn()
        // Nothing has been prepared before a game enter.
        assertEquals("false", ComboInternal.invokeReturn("notice_show_pop_notice", null))
        invoke("notice_init_url", page)
        // The enter goes through the framework handler, and the notice module prepares a hidden
        // dialog from it.
        FrameworkHandler.instance.invoke("login_enter_game", "{\"role_id\":\"role-1\",\"server_id\":\"server-1\"}", -1)
        idle()
        val prepared = NoticeHandler.instance.loginCacheDialog!!
        assertFalse(prepared.isShowing)
        // The first show displays the prepared dialog and answers true; the next answers false
        // because it was used.
        assertEquals("true", ComboInternal.invokeReturn("notice_show_pop_notice", null))
        assertTrue(prepared.isShowing)
        assertEquals("false", ComboInternal.invokeReturn("notice_show_pop_notice", null))

        // A logout closes the board and drops what the next game enter prepares.
        NoticeModule.onGameEnter("role-1", "server-1")
        NoticeModule.logout()
        assertFalse(prepared.isShowing)
        assertEquals("false", ComboInternal.invokeReturn("notice_show_pop_notice", null))
    }

    @Test
    fun picturesAreCheckedShownAndConsumedOnTheServer() {
        loggedIn()
        invoke("notice_check_alert_pic")
        var answers = emptyList<JSONObject>()
        // The or keeps the first non-empty list, so later polls don't replace it.
        assertTrue(waitFor { answers.isNotEmpty() || gameAnswers().also { answers = it }.isNotEmpty() })
        // The server offers one picture to this role.
        assertEquals(1, answers[0].getJSONObject("data").getInt("count"))

        invoke("notice_show_alert_pic")
        assertEquals(0, gameAnswers()[0].getInt("ret"))
        val dialog = ShadowDialog.getLatestDialog() as NoticePicDialog
        assertTrue(dialog.isShowing)
        // Showing consumes picture 1 on the server under "server/role"; this happens later, so it
        // is polled.
        assertTrue(waitFor { GameServer.consumedPics["server-1/role-1"] == setOf(1) })
        assertEquals("1", GameServer.receivedOn("/notice/api/consumeAlertPic")[0].query["id"])

        // Tapping the picture sends its message to the game and closes it.
        dialog.findViewById<android.view.View>(android.R.id.content).let { content ->
            fun image(v: android.view.View): android.view.View? = if (v is android.widget.ImageView) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { image(g.getChildAt(it)) } }
            image(content)!!.performClick()
        }
        assertEquals(listOf(listOf("uniwebview", "uniwebview://notice_pic?id=1")), notifies())
        assertFalse(dialog.isShowing)

        // Shown once: the next check has none, and there is nothing to show.
        invoke("notice_check_alert_pic")
        answers = emptyList()
        assertTrue(waitFor { answers.isNotEmpty() || gameAnswers().also { answers = it }.isNotEmpty() })
        assertEquals(0, answers[0].getJSONObject("data").getInt("count"))
        invoke("notice_show_alert_pic")
        // Nothing is ready to show, so the answer is -1.
        assertEquals(-1, gameAnswers()[0].getInt("ret"))
    }

    @Test
    fun authKeyIsAskedForTheLoggedInPlayerAndKeptPerUrl() {
        // Not logged in: the page opens as given, with no key asked for.
        invoke("notice_open_url", page)
        assertEquals(page, shadowOf(board().second).lastLoadedUrl)
        // Without a role no key request goes out.
        assertTrue(GameServer.receivedOn("genAuthKey").isEmpty())

        loggedIn()
        invoke("notice_open_url", "$page&authkey_ver=1")
        // The key arrives later, so the board is polled until its URL carries authkey.
        assertTrue(waitFor { board().second.let { shadowOf(it).lastLoadedUrl?.contains("authkey=") == true } })
        val url = Uri.parse(shadowOf(board().second).lastLoadedUrl)
        val request = GameServer.receivedOn("genAuthKey").single().query
        // The request is built from the login data, server, auth_appid and authkey_ver of the
        // page.
        assertEquals(listOf("open-7", "token-7", "server-1", "announcement", "1"), listOf("open_id", "combo_token", "region", "auth_appid", "authkey_ver").map { request[it] })
        assertTrue(request["sign"]!!.isNotEmpty())
        assertEquals("2", url.getQueryParameter("sign_type"))
        val key = url.getQueryParameter("authkey")

        // The same url within the hour takes the kept key; the game asks for it too.
        invoke("notice_open_url", "$page&authkey_ver=1")
        // Served from the cache: no second request reaches the server.
        assertEquals(key, Uri.parse(shadowOf(board().second).lastLoadedUrl).getQueryParameter("authkey"))
        assertEquals(1, GameServer.receivedOn("genAuthKey").size)

        // A level up drops the kept keys.
        NoticeModule.levelUp(null)
        invoke("notice_init_url", page)
        invoke("notice_get_auth_key")
        var answers = emptyList<JSONObject>()
        assertTrue(waitFor { answers.isNotEmpty() || gameAnswers().also { answers = it }.isNotEmpty() })
        // A fresh request gives a different key.
        assertEquals(2, GameServer.receivedOn("genAuthKey").size)
        assertNotEquals(key, answers[0].getJSONObject("data").getString("authkey"))
    }

    @Test
    fun failuresLeaveThePageAsGivenOrCloseTheBoard() {
        // Without a server the board cannot open: the player is told and the game gets the close.
        invoke("notice_init_url", page)
        invoke("notice_open")
        assertEquals(listOf(listOf("uniwebview", "uniwebview://close")), notifies())
        assertEquals("公告打开失败", ShadowToast.getTextOfLatestToast())

        // A refused key: the page opens unchanged.
        modules["login"] = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IChannelModule::class.java)) { _, method, _ ->
            mapOf("getRoleId" to "role-1", "getServerId" to "server-1")[method.name]
        }
        // The proxy above implements only the channel interface and gives no login data; the key
        // request still goes out, and the page loads with its URL as given.
        invoke("notice_open_url", "$page&x=1")
        assertTrue(waitFor { GameServer.receivedOn("genAuthKey").isNotEmpty() && ShadowDialog.getLatestDialog() is NoticeDialog })
        assertEquals("$page&x=1", shadowOf(board().second).lastLoadedUrl)

        // The page's own files fail to load: the player is told and the board closes.
        val (dialog, webView) = board()
        // A minimal main-frame request for onReceivedHttpError; the response passed is null.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(page)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(webView).webViewClient.onReceivedHttpError(webView, request, null)
        assertFalse(dialog.isShowing)
        assertEquals(listOf(listOf("uniwebview", "uniwebview://close")), notifies())

        // Pictures need the player's role: no list is asked for, and none is ready.
        modules.remove("login")
        invoke("notice_check_alert_pic")
        assertEquals(0, gameAnswers()[0].getJSONObject("data").getInt("count"))
        assertTrue(GameServer.receivedOn("getAlertPic").isEmpty())
    }

    @Test
    fun gameVolumeReachesTheNoticePage() {
        loggedIn()
        // The volume set before the board opens is kept and handed to the page when it asks.
        FrameworkHandler.instance.invoke("all_set_volume", "35", -1)
        invoke("notice_init_url", page)
        invoke("notice_open")
        val answer = pageCalls(board().second, "getGameVolume")!!
        assertEquals(35, answer.getJSONObject("data").getInt("volume"))
    }
}
