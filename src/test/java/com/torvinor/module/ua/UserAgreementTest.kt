/*
 * Robolectric tests show the user agreement through launch_* calls on ComboInternal and through
 * its internal interface with login tokens, then read the dialog's texts and click its buttons by
 * label. GameServer serves the agreement version, held as major in index 0 and minimum in index 1,
 * and records requests by path. start saves env, game_biz and language, then forces env 0 and
 * English; reset restores them, sets the version back to 1.0 and clears the marketing answers, so
 * every test starts from the same state. Tests call gameAnswers and drop the result, so the next
 * single() sees only later answers.
 */
package com.torvinor.module.ua

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.landaRen.GetMobileInfo.MainActivity
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IUAModule
import com.torvinor.module.ua.data.source.local.UALocalDataSourceImpl
import com.torvinor.support.ServerTest
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.gameAnswers
import com.torvinor.support.waitFor
import gameserver.GameServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UserAgreementTest : ServerTest() {
    private var index = 0

    /** What the game had set before, given back after the test for the tests that follow. */
    private val before = JSONObject()

    @Before
    fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Saved before env and language are changed below, so reset can put them back.
        before.put("env", SDKInfo.envInfo.env.toString()).put("game_biz", SDKInfo.gameBiz()).put("language", SDKInfo.callerInfo.language)
        ComboInternal.invoke("all_set_env", "0", -1)
        ComboInternal.invoke("all_set_language", "en", -1)
        gameAnswers()
    }

    @After
    fun reset() {
        // The saved env and game_biz are passed together to all_set_env_and_gamebiz.
        ComboInternal.invoke("all_set_env_and_gamebiz", before.toString(), -1)
        ComboInternal.invoke("all_set_language", before.getString("language"), -1)
        // Index 0 is compared with major and index 1 with minimum in versionChecked.
        GameServer.agreementVersion[0] = 1
        GameServer.agreementVersion[1] = 0
        GameServer.marketingAnswered.clear()
    }

    private fun invoke(name: String, params: String? = null) = ComboInternal.invoke(name, params, ++index)

    /** The texts of the agreement dialog on top; empty when none is showing. */
    private fun screen(): List<String> {
        // getLatestDialog returns the last dialog created, which may already be dismissed, so a
        // dialog that is not showing counts as no screen.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return emptyList()
        // Walks the view tree depth first and collects each TextView's text; Buttons are included,
        // since Button extends TextView.
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(dialog.window!!.decorView)
    }

    private fun click(text: String) {
        val views = ArrayList<View>()
        // findViewsWithText matches case-insensitive substrings, so the result is narrowed to the
        // one Button with exactly this text; single fails on none or on more than one.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
        views.single { it is Button && it.text == text }.performClick()
    }

    /** The version check that runs beside every showing has stored its answer. */
    private fun versionChecked() = assertTrue(waitFor {
        // A null store makes the check false, so waiting goes on until the stored major and
        // minimum equal the server's.
        UALocalDataSourceImpl.getExternalUserAgreementInfo()?.let { it.major == GameServer.agreementVersion[0] && it.minimum == GameServer.agreementVersion[1] } == true
    })

    @Test
    fun acceptingTheAgreementAtStartAnswersTheGame() {
        invoke("launch_show_user_agreement")
        assertTrue(screen().contains("User Agreement and Privacy Policy"))
        click("Accept")
        // Accept closes the dialog and answers ret 0.
        assertEquals(0, gameAnswers().single().getInt("ret"))
        assertTrue(screen().isEmpty())
    }

    @Test
    fun refusingAsksAgainThenAnswersRefusedAndShowsAgainNextTime() {
        invoke("launch_show_user_agreement")
        click("Refuse")
        // The first Refuse does not answer the game; it shows a follow-up whose Read again returns
        // to the agreement. Only Exit game after a second Refuse answers -1.
        assertTrue(screen().contains("Read again"))
        click("Read again")
        assertTrue(screen().contains("Accept"))
        click("Refuse")
        click("Exit game")
        assertEquals(-1, gameAnswers().single().getInt("ret"))
        assertTrue(screen().isEmpty())

        // A refusal is not stored, so the next call shows the agreement again.
        invoke("launch_show_user_agreement")
        assertTrue(screen().contains("Accept"))
    }

    @Test
    fun anAcceptedAgreementIsSkippedAndAutoTestSkipsAtOnce() {
        invoke("launch_show_user_agreement")
        versionChecked()
        click("Accept")
        gameAnswers()
        // Once accepted, the agreement is not shown again, and the call still answers 0.
        invoke("launch_show_user_agreement")
        assertTrue(screen().isEmpty())
        assertEquals(0, gameAnswers().single().getInt("ret"))

        // With auto test on, the with-parameters call answers 0 without showing a dialog.
        invoke("launch_enable_auto_test", "true")
        invoke("launch_show_user_agreement_with_parameters", "{\"env\":\"0\",\"language\":\"zh-cn\"}")
        invoke("launch_enable_auto_test", "false")
        assertTrue(screen().isEmpty())
        assertEquals(0, gameAnswers().single().getInt("ret"))
    }

    @Test
    fun withParametersTheLanguageChoosesTheCacheAndBadParametersSkip() {
        invoke("launch_show_user_agreement")
        click("Accept")
        // English was accepted, but zh-cn through the parameters shows the dialog again.
        invoke("launch_show_user_agreement_with_parameters", "{\"env\":\"0\",\"language\":\"zh-cn\",\"game_biz\":\"landaren_cn\"}")
        // The screen speaks the agreement's language, though the SDK's table is English.
        assertTrue(screen().contains("同意"))
        // Two compareVersion requests are expected, one for each showing, and the later one
        // carries lang=zh-cn.
        assertTrue(waitFor { GameServer.receivedOn("/combo/agreement/compareVersion").size == 2 })
        assertEquals("zh-cn", GameServer.receivedOn("/combo/agreement/compareVersion").last().query["lang"])
        click("同意")
        gameAnswers()

        // Without env and game_biz, the call shows nothing and answers 0.
        invoke("launch_show_user_agreement_with_parameters", "{\"language\":\"en\"}")
        val skipped = gameAnswers().single()
        assertEquals(0, skipped.getInt("ret"))
        assertTrue(skipped.getString("msg").contains("Not show user agreement with parameters"))
    }

    @Test
    fun aNewMajorVersionShowsTheAcceptedAgreementAgainAsAnUpdate() {
        invoke("launch_show_user_agreement")
        versionChecked()
        click("Accept")
        // Traced: acceptance happens at 1.0; a minimum of 5 is checked and stored without a
        // dialog; then major 2 is checked on a showing that still uses the stored 1.5, so nothing
        // shows. Only the next call sees the stored 2.5 and shows the Updated title.
        GameServer.agreementVersion[1] = 5
        invoke("launch_show_user_agreement")
        versionChecked()
        GameServer.agreementVersion[0] = 2
        invoke("launch_show_user_agreement")
        versionChecked()
        assertTrue(screen().isEmpty())

        invoke("launch_show_user_agreement")
        assertTrue(screen().contains("User Agreement and Privacy Policy Updated"))
    }

    @Test
    fun aFailedVersionCheckKeepsTheCache() {
        invoke("launch_show_user_agreement")
        click("Accept")
        // With the server stopped, the check for major 3 fails and the stored 1.0 stays, so the
        // call after restart shows nothing.
        GameServer.stop()
        GameServer.agreementVersion[0] = 3
        invoke("launch_show_user_agreement")
        // Gives the failed check two seconds of main-looper time before the server comes back.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        GameServer.start()
        invoke("launch_show_user_agreement")
        assertTrue(screen().isEmpty())
    }

    /** The login flow's calls, as the account area makes them. */
    private class LoginCallback : IUAModule.IUACallback {
        /**
         * Records the callbacks in the order they arrive.
         */
        val events = mutableListOf<String>()
        override fun onShown() { events += "shown" }
        override fun onSkip(scopeGroup: String) { events += "skip" }
        override fun onAccept() { events += "accept" }
        override fun onRefuse() { events += "refuse" }
    }

    @Test
    fun afterLoginEachPlayerAnswersOnceAndLogoutHidesTheAgreementAsRefused() {
        val ua = ComboInternal.uaInternal()!!
        val first = LoginCallback()
        ua.showWithToken("{\"uid\":\"42\",\"token\":\"t\"}", first)
        click("Accept")
        // A second showWithToken for a uid that has already accepted calls only onSkip.
        ua.showWithToken("{\"uid\":\"42\",\"token\":\"t\"}", first)
        assertEquals(listOf("shown", "accept", "skip"), first.events)

        val other = LoginCallback()
        ua.showWithToken("{\"uid\":\"43\",\"token\":\"t\"}", other)
        // hide while uid 43's dialog is showing reports onRefuse once the main looper runs.
        ua.hide()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(screen().isEmpty())
        assertEquals(listOf("shown", "refuse"), other.events)

        val noUid = LoginCallback()
        // A token without a uid skips without showing anything.
        ua.showWithToken("{\"token\":\"t\"}", noUid)
        assertEquals(listOf("skip"), noUid.events)
    }

    @Test
    fun overseaLoginAsksForTheMarketingAgreementAndReportsTheTick() {
        // A global game_biz with country_code FR first asks for the Marketing Agreement; its
        // Accept leads on to the User Agreement.
        ComboInternal.invoke("all_set_env_and_gamebiz", "{\"env\":\"0\",\"game_biz\":\"landaren_global\"}", -1)
        val ua = ComboInternal.uaInternal()!!
        val login = LoginCallback()
        ua.showWithToken("{\"uid\":\"7\",\"token\":\"t\",\"country_code\":\"FR\"}", login)
        assertTrue(waitFor { screen().contains("Marketing Agreement") })
        click("Accept")
        assertTrue(screen().contains("User Agreement"))
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // Clicking the view with id 11 before Accept makes the server record answer 1 for uid 7,
        // and the operateAgreement body says agreed is true.
        dialog.findViewById<View>(11).performClick()
        click("Accept")
        assertEquals(listOf("shown", "accept"), login.events)
        assertTrue(waitFor { GameServer.marketingAnswered["7"] == "1" })
        assertTrue(JSONObject(GameServer.receivedOn("operateAgreement").single().body).getBoolean("agreed"))
    }

    @Test
    fun anAgreementLinkOpensItsPageForTheGameAndLanguage() {
        invoke("launch_show_user_agreement")
        // Runs the privacy link element's invocation directly with empty JSON instead of clicking;
        // it starts an activity with agreement_type 2.
        ReplaceableUIManager_elements().getElement("Combo.Protocol.UserPrivacyHyperLink").invocation(JSONObject(), null)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(2, started.getIntExtra("agreement_type", 0))
        // The started intent is replayed into WebActivity to read the URL its web view loaded.
        val page = Robolectric.buildActivity(WebActivity::class.java, started).setup().get()
        val url = shadowOf((page.window.decorView.findViewById<View>(android.R.id.content) as android.view.ViewGroup)
            .getChildAt(0).let { (it as com.torvinor.module.ua.view.ExWebView).webView }).lastLoadedUrl
        // lang=en comes from all_set_language in start, and biz from the restored game_biz.
        assertTrue(url, url.startsWith("http://127.0.0.1:28417/user/?type=sdk#/about/privacyInGame?app_id=4&lang=en&channel_id=1&biz=landaren_cn"))
        assertFalse(page.isFinishing)
    }

    /**
     * Gets the elements manager of the Combo.Protocol interface event from ReplaceableUIManager.
     */
    private fun ReplaceableUIManager_elements() =
        com.landaren.combo.plugin.ui.ReplaceableUIManager.getInterfaceEvent("Combo.Protocol").elementsManager()
}
