/*
 * Drives the account module through ComboInternal the way the game does. Each call goes out with a
 * fresh call number, and the SDK answers by sending OnGetInvokeResponse to the engine. The helpers
 * idle the main looper, collect those messages and unpack their data. Sign-in, logout, exit and
 * the log-in-again prompt are worked by clicking the SDK's dialogs. The requests the test server
 * received are checked for what the SDK sent. Covered areas are login and stored accounts, logout,
 * role and server changes, payments, price data, account info, and the codes for refused or
 * unknown calls.
 */
package com.landaren.combo.account

import android.app.AlertDialog
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.landaRen.GetMobileInfo.MainActivity
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaren.combo.framework.ComboInternal
import com.torvinor.module.platform.data.SDKData
import com.torvinor.support.ServerTest
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.waitFor
import com.unity3d.player.UnityPlayer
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.json.JSONArray

@RunWith(RobolectricTestRunner::class)
class AccountModuleTest : ServerTest() {
    /**
     * It is incremented before each call, so every call in a test gets its own number, starting at
     * 1 with login_init.
     */
    private var index = 0
    private lateinit var screen: ActivityController<MainActivity>

    @Before
    fun start() {
        SDKData.instance.userData = null
        SDKData.instance.gameData.clear()
        SDKInfo.callerInfo.accountId = ""
        MDKConfig.getInstance().clearCurrentAccount()
        // autoLogin is private, so it is cleared by reflection; each test then starts without a
        // value left by an earlier one.
        ReflectionHelpers.setField(MiHoYoSDKProxy.getInstance(), "autoLogin", null)
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        ComboInternal.invoke("all_game_init", null, -1)
        invoke("login_init")
        // This drops init's own answer, so a test's answer() finds only the answers its own calls
        // produce.
        UnityPlayer.sentMessages.clear()
    }

    @After
    fun unpaid() {
        // testPaid is static, so a paid path turned on by one test must be turned off again for
        // the next.
        MiHoYoSDKProxy.testPaid = false
    }

    private fun invoke(name: String, params: String? = null) = ComboInternal.invoke(name, params, ++index)

    /** Each message to the game since the last call: (method, answer data or notify). */
    private fun sent(): List<Pair<String, JSONObject>> {
        shadowOf(Looper.getMainLooper()).idle()
        return UnityPlayer.sentMessages.map {
            val message = JSONObject(it[2])
            // An answer wraps its result as a JSON string under data, which is parsed a second
            // time; other messages, such as notifications, are kept whole.
            it[1] to if (it[1] == "OnGetInvokeResponse") JSONObject(message.getString("data")) else message
        }.also { UnityPlayer.sentMessages.clear() }
    }

    private fun answer(): JSONObject {
        // The waitFor result is not checked here; single() fails if there is no answer or more
        // than one, and sent() drops every other message.
        waitFor { UnityPlayer.sentMessages.any { it[1] == "OnGetInvokeResponse" } }
        return sent().single { it.first == "OnGetInvokeResponse" }.second
    }

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Clicks the view with text; the SDK's texts are in its default language, Chinese (取消 cancel, 确定 OK, 重新登录 log in again). */
    private fun click(dialog: Dialog, text: String) {
        val found = ArrayList<View>()
        // findViewsWithText matches any view whose text contains the string, ignoring case, so the
        // first exact match is clicked. Idling afterwards lets the click's work run.
        dialog.window!!.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.first { (it as TextView).text == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The player signs in on the vendor SDK's screen with these credentials. */
    private fun signIn(name: String = "player@example.test", password: String = "p4ssword"): JSONObject {
        invoke("login_login")
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val fields = views(dialog.window!!.decorView).filterIsInstance<EditText>()
        fields[0].setText(name)
        fields[1].setText(password)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return answer()
    }

    @Test
    fun initAnswersTheGame() {
        invoke("login_init")
        assertEquals(0, answer().getInt("ret"))
    }

    @Test
    fun loginVerifiesTheSignedInAccountAndHandsOnItsData() {
        val answer = signIn()
        assertEquals(0, answer.getInt("ret"))
        val data = answer.getJSONObject("data")
        val uid = data.getString("uid")
        // For a signed-in account, open_id equals uid.
        assertEquals(uid, data.getString("open_id"))
        assertEquals(false, data.getBoolean("guest"))
        assertTrue(data.getString("combo_token").isNotEmpty())
        // The verification request the SDK sent holds its payload as a JSON string under data, and
        // that payload's uid must match.
        val verify = JSONObject(GameServer.receivedOn("combo/granter/login/v2/login").single().body)
        assertEquals(uid, JSONObject(verify.getString("data")).getString("uid"))
        assertEquals(uid, ComboInternal.accountChannelInternal().loginData!!.openId)

        // A later start logs in with the account the game kept, without the sign-in screen.
        invoke("login_set_account", "{\"uid\":\"$uid\",\"token\":\"${data.getString("token")}\",\"account\":\"player@example.test\"}")
        invoke("login_login")
        assertEquals(uid, answer().getJSONObject("data").getString("open_id"))
    }

    @Test
    fun logoutAsksThenClearsTheAccount() {
        signIn()
        invoke("login_logout")
        val confirm = ShadowDialog.getLatestDialog()
        click(confirm, "取消")
        // Cancelling the confirmation answers -105 and keeps the login.
        assertEquals(-105, answer().getInt("ret"))
        assertTrue(ComboInternal.accountChannelInternal().loginData != null)

        invoke("login_logout")
        click(ShadowDialog.getLatestDialog(), "确定")
        assertEquals(0, answer().getInt("ret"))
        assertNull(ComboInternal.accountChannelInternal().loginData)

        signIn()
        // The without_confirm variant answers 0 at once and shows no dialog.
        invoke("login_logout_without_confirm")
        assertEquals(0, answer().getInt("ret"))
        assertNull(ComboInternal.accountChannelInternal().loginData)
    }

    @Test
    fun switchRoleForgetsTheRole() {
        // Entering the game and switching role need no sign-in; switch_role leaves roleId empty.
        invoke("login_enter_game", "{\"server_id\":\"s1\",\"role_id\":\"7\",\"role_level\":\"3\"}")
        sent()
        invoke("login_switch_role")
        assertEquals(0, answer().getInt("ret"))
        assertEquals("", AccountModule.roleId)
    }

    @Test
    fun enterGameKeepsTheRoleAndTellsItsRedDots() {
        invoke("login_enter_game", "{\"server_id\":\"s1\",\"server_name\":\"One\",\"role_id\":\"7\",\"role_name\":\"Ann\",\"role_level\":\"25\",\"vip\":\"2\"}")
        assertEquals(0, answer().getInt("ret"))
        // The red-dot notice comes after the answer, once the server's list has been fetched, so
        // the test waits for it.
        assertTrue(waitFor { UnityPlayer.sentMessages.any { it[2].contains("info_red_point") } })
        val notify = sent().single { it.second.optString("event") == "info_red_point" }.second
        assertEquals(2, JSONObject(notify.getString("param")).getJSONArray("infos").length())
        // role_level reaches the server as player_level, and fields outside the role, such as vip,
        // land in gameData.extData.
        assertEquals("25", JSONObject(GameServer.receivedOn("combo/red_dot/list").single().body).getString("player_level"))
        assertEquals("7", AccountModule.roleId)
        assertEquals("2", SDKData.instance.gameData.extData["vip"])

        invoke("login_level_up", "{\"role_level\":\"26\"}")
        invoke("login_create_role", "{\"role_id\":\"8\",\"role_name\":\"Bo\"}")
        // set_server_id takes the bare id, not JSON.
        invoke("login_set_server_id", "s2")
        assertEquals("26", AccountModule.roleLevel)
        assertEquals("8", AccountModule.roleId)
        assertEquals("s2", AccountModule.serverId)
    }

    @Test
    fun paymentThroughTheBillingStandInIsNotCompletedUnlessPaid() {
        signIn()
        val order = "{\"amount\":600,\"product_id\":\"gem_60\",\"currency\":\"CNY\",\"product_name\":\"60 gems\",\"order_id\":\"o1\"}"
        invoke("login_pay", order)
        // Without testPaid the purchase is not completed and answers -108; with it, the answer's
        // msg ends with the order id.
        assertEquals(-108, answer().getInt("ret"))

        MiHoYoSDKProxy.testPaid = true
        invoke("login_pay", order)
        val paid = answer()
        assertEquals(0, paid.getInt("ret"))
        assertTrue(paid.getString("msg").endsWith("orderId: o1"))
    }

    @Test
    fun aPaymentForAnotherAccountThanTheLoggedInOneIsRefused() {
        signIn()
        // An account_id that differs from the signed-in account's makes the next payment answer
        // -107. It also shows a dialog whose log-in-again button clears the current account.
        invoke("login_enter_game", "{\"server_id\":\"s1\",\"role_id\":\"7\",\"account_id\":\"someone-else\"}")
        sent()
        invoke("login_pay", "{\"amount\":600,\"product_id\":\"gem_60\",\"order_id\":\"o2\"}")
        assertEquals(-107, answer().getInt("ret"))
        click(ShadowDialog.getLatestDialog(), "重新登录")
        assertNull(MDKConfig.getInstance().currentAccount)
    }

    @Test
    fun priceTiersAndProductsComeFromTheServer() {
        invoke("login_get_price_tier", "USD")
        val tiers = answer()
        assertEquals(0, tiers.getInt("ret"))
        // Tier data comes back as a JSON string under data.
        assertEquals("0.99", JSONObject(tiers.getString("data")).getJSONArray("tiers").getJSONObject(0).getString("price"))

        invoke("login_get_product_list", "{\"currency\":\"\",\"data\":[\"gem_60\"]}")
        // An empty currency still yields tiers, here priced in CNY.
        assertEquals("CNY", JSONArray(answer().getString("data")).getJSONObject(0).getJSONArray("tiers").getJSONObject(0).getString("currency"))

        invoke("login_get_product_list", "{\"currency\":\"CNY\",\"data\":[]}")
        // An empty product list answers -118, and an unknown currency answers -117.
        assertEquals(-118, answer().getInt("ret"))
        invoke("login_get_price_tier", "XYZ")
        assertEquals(-117, answer().getInt("ret"))
    }

    @Test
    fun exitAsksThenExits() {
        invoke("login_exit")
        click(ShadowDialog.getLatestDialog(), "取消")
        // Declining to exit answers -112, and confirming answers 0.
        assertEquals(-112, answer().getInt("ret"))
        invoke("login_exit")
        click(ShadowDialog.getLatestDialog(), "确定")
        assertEquals(0, answer().getInt("ret"))
    }

    @Test
    fun accountInfoUserCentreAndBindings() {
        signIn()
        // invokeReturn hands back its result at once as a string, with no answer message.
        assertEquals("player@example.test", ComboInternal.invokeReturn("login_get_account_name", null))
        // The 19-character account name keeps its first and last characters and masks the 17
        // between them.
        assertEquals("p" + "*".repeat(17) + "t", ComboInternal.invokeReturn("login_get_asterisk_name", null))
        assertEquals("true", ComboInternal.invokeReturn("login_has_user_center", null))
        assertEquals("false", ComboInternal.invokeReturn("login_has_forum", null))
        assertEquals("false", ComboInternal.invokeReturn("login_is_account_bind_mobile", null))
        assertEquals("bound", ComboInternal.invokeReturn("login_get_bind_state", null))

        invoke("login_bind_mobile")
        val page = ShadowDialog.getLatestDialog() as AlertDialog
        // Closing the binding page answers with msg close.
        page.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("close", answer().getString("msg"))
    }

    @Test
    fun wrongPasswordIsRefused() {
        // A refused password answers -101 and leaves no login data.
        assertEquals(-101, signIn(password = "wrong").getInt("ret"))
        assertNull(ComboInternal.accountChannelInternal().loginData)
    }

    @Test
    fun aTokenTheServerNoLongerTakesAsksToLogInAgain() {
        invoke("login_set_account", "{\"uid\":\"42\",\"token\":\"stale\",\"account\":\"old\"}")
        invoke("login_login")
        // A token the server refuses answers -210 and shows the log-in-again dialog. Clicking that
        // dialog tells the game about a logout through OnNotificationCallback.
        assertEquals(-210, answer().getInt("ret"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        click(dialog, "重新登录")
        assertTrue(sent().any { it.first == "OnNotificationCallback" && it.second.optString("event") == "logout" })
    }

    @Test
    fun theLogInAgainDialogComesBackOnTheNextScreenWhenItsScreenWasClosed() {
        invoke("login_set_account", "{\"uid\":\"42\",\"token\":\"stale\",\"account\":\"old\"}")
        invoke("login_login")
        answer()
        val first = ShadowDialog.getLatestDialog()
        // The screen that showed the first dialog is destroyed and a new one started; the next
        // refusal then shows a fresh dialog on the new screen.
        screen.destroy()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        invoke("login_set_account", "{\"uid\":\"42\",\"token\":\"stale\",\"account\":\"old\"}")
        invoke("login_login")
        assertEquals(-210, answer().getInt("ret"))
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second !== first && second.isShowing)
        click(second, "重新登录")
    }

    @Test
    fun unknownFunctionAnswersMinusTen() {
        invoke("login_no_such_function")
        assertEquals(-10, answer().getInt("ret"))
    }
}
