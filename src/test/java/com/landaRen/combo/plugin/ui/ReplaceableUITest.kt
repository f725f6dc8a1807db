/*
 * Tests replaceable UI events. Each named event has an elements manager. It is shown natively
 * until the game registers its name through plugin_register; after that, showing it sends OnShowUI
 * with its elements. The game passes an element's action_index back in plugin_do_action to run
 * that element's action. fillConfirm gives the confirm a notice and two buttons whose actions log
 * to used, close the confirm and report their text. The SDK's own toast, confirm and loading toast
 * are registered again after each test, and UIStack is emptied.
 */
package com.landaren.combo.plugin.ui

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.landaRen.GetMobileInfo.MainActivity
import com.landaRen.support.http.ProgressDialog
import com.landaren.combo.framework.ComboInternal
import com.torvinor.module.platform.ConfirmUIEvent
import com.torvinor.module.platform.LoadingToastUIEvent
import com.torvinor.module.platform.ToastUIEvent
import com.torvinor.support.base.view.TwoButtonDialog
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReplaceableUITest {
    /**
     * Each entry is a button part and the params its action got.
     */
    private val used = mutableListOf<String>()

    @Before
    fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        UnityPlayer.sentMessages.clear()
    }

    /** A game's registration outlives the test: put the SDK's own UIs back. */
    @After
    fun backToTheDefaults() {
        ReplaceableUIManager.registerInterfaceImpl(ToastUIEvent("Common.Toast"))
        ReplaceableUIManager.registerInterfaceImpl(ConfirmUIEvent("Common.Confirm"))
        ReplaceableUIManager.registerInterfaceImpl(
            LoadingToastUIEvent("Common.LoadingToast", DefaultElementsManager("Common.LoadingToast"))
        )
        // Pops until the stack is empty.
        while (UIStack.peek() != null) UIStack.pop()
    }

    /** Messages sent to the game since the last call, as {method, message}, after the looper ran. */
    private fun sent(): List<Pair<String, String>> {
        shadowOf(Looper.getMainLooper()).idle()
        // Each message array holds the method at 1 and the payload at 2.
        return UnityPlayer.sentMessages.map { it[1] to it[2] }.also { UnityPlayer.sentMessages.clear() }
    }

    /** The SDK's confirm, as the SDK fills it: each button closes it and reports to the caller. */
    private fun fillConfirm() {
        val elements = ReplaceableUIManager.getInterfaceEvent("Common.Confirm").elementsManager()
        // The notice's action does nothing.
        elements.registerElement(ComboElementFactory.baseElement("Common.Confirm.Notice", { _, _ -> }, "Log out?", true, ""))
        for ((part, text) in listOf("LeftButton" to "Cancel", "RightButton" to "OK")) {
            // Each button closes the confirm, then reports its own text, which a game-run action
            // returns as msg.
            elements.registerElement(ComboElementFactory.baseElement("Common.Confirm.$part", { params, callback ->
                used.add("$part $params")
                ReplaceableUIManager.closeUserInterface("Common.Confirm")
                callback?.onSuccess(text)
            }, text, true, ""))
        }
    }

    private fun click(dialog: Dialog, text: String) {
        val found = ArrayList<View>()
        dialog.window!!.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // single fails if the text matches no view or more than one.
        found.single().performClick()
    }

    private fun elementIndex(message: String, id: String): Int {
        val elements = JSONObject(message).getJSONArray("element_data")
        // Looks up the action_index of the element with this id; single throws on none or
        // duplicates.
        return (0 until elements.length()).map { elements.getJSONObject(it) }
            .single { it.getString("id") == id }.getInt("action_index")
    }

    @Test
    fun registeredUiGoesToTheGameAndAnUnregisteredOneIsShownNatively() {
        fillConfirm()
        ReplaceableUIManager.showUserInterface("Common.Confirm")
        val dialog = ShadowDialog.getLatestDialog() as TwoButtonDialog
        assertTrue(dialog.isShowing)
        // Natively, OK runs RightButton with empty params, and nothing is sent to the game.
        click(dialog, "OK")
        assertFalse(dialog.isShowing)
        assertEquals(listOf("RightButton {}"), used)
        assertTrue(sent().isEmpty())

        // From now on, showing the confirm goes to the game.
        ComboInternal.invoke("plugin_register", "{\"event_name\":\"Common.Confirm\"}", 1)
        ReplaceableUIManager.showUserInterface("Common.Confirm")
        val (method, message) = sent().single()
        assertEquals("OnShowUI", method)
        assertEquals("Common.Confirm", JSONObject(message).getString("event_name"))
        // The three elements are the notice and the two buttons.
        assertEquals(3, JSONObject(message).getJSONArray("element_data").length())
        // No new native dialog was made.
        assertSame(dialog, ShadowDialog.getLatestDialog())

        val left = elementIndex(message, "Common.Confirm.LeftButton")
        // action_params reach the button's action as its params.
        ComboInternal.invoke("plugin_do_action", "{\"event_name\":\"Common.Confirm\",\"action_index\":$left,\"action_params\":{\"k\":1}}", 2)
        assertEquals(listOf("RightButton {}", "LeftButton {\"k\":1}"), used)
        val answers = sent()
        // The close is sent as OnCloseUI before the answer to index 2.
        assertEquals(listOf("OnCloseUI", "OnGetInvokeResponse"), answers.map { it.first })
        val answer = JSONObject(answers[1].second)
        assertEquals(2, answer.getInt("index"))
        assertEquals("Cancel", JSONObject(answer.getString("data")).getString("msg"))
    }

    @Test
    fun defaultToastAndLoadingToastAreShownNatively() {
        ReplaceableUIManager.showToast("Saved")
        shadowOf(Looper.getMainLooper()).idle()
        // An unregistered toast is shown as a native toast.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())

        ReplaceableUIManager.showToastWithLoading("Wait")
        val loading = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(loading.isShowing)
        val found = ArrayList<View>()
        loading.window!!.decorView.findViewsWithText(found, "Wait", View.FIND_VIEWS_WITH_TEXT)
        assertTrue(found.single() is TextView)
        // Closing hides the native loading dialog, and nothing goes to the game.
        ReplaceableUIManager.closeToastWithLoading()
        assertFalse(loading.isShowing)
        assertTrue(sent().isEmpty())
    }

    @Test
    fun uiStackKeepsShowOrderAndLeavesOutToasts() {
        // Common.Toast is registered and shown as well, but the stack leaves it out.
        for (name in listOf("Game.First", "Game.Second", "Common.Toast")) {
            ComboInternal.invoke("plugin_register", "{\"event_name\":\"$name\"}", -1)
            ReplaceableUIManager.showUserInterface(name)
        }
        assertEquals("Game.Second", UIStack.peek()?.eventId())
        // Closing a UI that is not on top leaves the top unchanged, and it is still taken off:
        // once Second closes, the stack is empty.
        ReplaceableUIManager.closeUserInterface("Game.First")
        assertEquals("Game.Second", UIStack.peek()?.eventId())
        ReplaceableUIManager.closeUserInterface("Game.Second")
        assertNull(UIStack.peek())

        fillConfirm()
        ReplaceableUIManager.showUserInterface("Common.Confirm")
        assertEquals("Common.Confirm", UIStack.peek()?.eventId())
        // Cancel closes the confirm, which takes it off the stack.
        click(ShadowDialog.getLatestDialog(), "Cancel")
        assertNull(UIStack.peek())
    }

    @Test
    fun updateSendsOnlyRegisteredElementsAndKeepsTheirNewValues() {
        fillConfirm()
        ComboInternal.invoke("plugin_register", "{\"event_name\":\"Common.Confirm\"}", 1)
        val event = ReplaceableUIManager.getInterfaceEvent("Common.Confirm")
        // Notice is registered in the event and Unknown is not, so only Notice is sent.
        event.updateUI(listOf(
            ComboElementFactory.baseElement("Common.Confirm.Notice", { _, _ -> }, "Really?", false, "hint"),
            ComboElementFactory.baseElement("Common.Confirm.Unknown", { _, _ -> }, "x", true, "")
        ))
        val (method, message) = sent().single()
        assertEquals("OnUpdateUI", method)
        val updated = JSONObject(message).getJSONArray("element_data")
        assertEquals(1, updated.length())
        assertEquals("Really?", updated.getJSONObject(0).getString("text"))
        assertEquals("hint", updated.getJSONObject(0).getString("hint_text"))
        assertFalse(updated.getJSONObject(0).getBoolean("visible"))

        // The updated values are kept and used for the next show.
        event.showUI()
        assertTrue(sent().single().second.contains("\"text\":\"Really?\""))
    }

    @Test
    fun unknownActionsAndFunctionsAnswerNothingOrMinusTen() {
        fillConfirm()
        ComboInternal.invoke("plugin_register", "{\"event_name\":\"Common.Confirm\"}", 1)
        // An index with no element, index 0, and a call without event_name: none of them runs an
        // action or sends anything.
        ComboInternal.invoke("plugin_do_action", "{\"event_name\":\"Common.Confirm\",\"action_index\":99}", 2)
        ComboInternal.invoke("plugin_do_action", "{\"event_name\":\"Common.Confirm\",\"action_index\":0}", 3)
        ComboInternal.invoke("plugin_do_action", "{\"action_index\":1}", 4)
        assertTrue(used.isEmpty())
        assertTrue(sent().isEmpty())

        // An unknown plugin function is answered with ret -10.
        ComboInternal.invoke("plugin_no_such_function", "{}", 5)
        val answer = JSONObject(sent().single().second)
        assertEquals(5, answer.getInt("index"))
        assertEquals(-10, JSONObject(answer.getString("data")).getInt("ret"))
    }

    @Test
    fun aDefaultRegisteredLaterDoesNotDisplaceTheGamesUi() {
        ComboInternal.invoke("plugin_register", "{\"event_name\":\"Common.Confirm\"}", 1)
        // A default registered after the game's registration adds its elements, but the show still
        // goes to the game, carrying the notice text.
        val elements = ReplaceableUIManager.registerDefaultInterfaceImpl(ConfirmUIEvent("Common.Confirm"))
        elements.registerElement(ComboElementFactory.baseElement("Common.Confirm.Notice", { _, _ -> }, "Quit?", true, ""))
        ReplaceableUIManager.showUserInterface("Common.Confirm")
        val (method, message) = sent().single()
        assertEquals("OnShowUI", method)
        assertTrue(message.contains("Quit?"))
    }
}
