/*
 * Drives the named web view registry the way the game engine does (init, load, then show by name)
 * and checks what reaches the page, the dialog or carrier activity, and
 * `UnityPlayer.sentMessages`. Each test starts from a fresh `MainActivity` with the captured
 * engine messages cleared. Work posted to the main looper runs only when `idle()` drains it, so
 * the helpers idle before they read loaded URLs, evaluated scripts or messages. Page calls enter
 * through the `JsBridge` registered as the script interface. Answers come back as a `javascript:`
 * URL evaluated on the same `WebView`, which `pageCalls` unwraps into JSON.
 */
package com.landaRen.sdk.webview

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import com.landaRen.GetMobileInfo.MainActivity
import com.landaRen.sdk.webview.common.system.software.keyboard.KeyboardHeightProvider
import com.landaRen.sdk.webview.framework.WebViewActivity
import com.landaRen.sdk.webview.module.WebViewHandler
import com.landaren.combo.devicefingerprint.DeviceFingerprintSharedPreferences
import com.landaren.combo.framework.ComboInternal
import com.torvinor.support.base.H
import com.torvinor.support.basewebview.Tools
import com.torvinor.support.basewebview.WebViewChromeClient
import com.torvinor.support.basewebview.WebViewFileChooserActivity
import com.torvinor.support.basewebview.common.utils.DrawableUtils
import com.torvinor.support.basewebview.js.JsBridge
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MiHoYoWebviewTest {
    private lateinit var activity: Activity
    /**
     * The URL already carries a query string, so the landscape test can append
     * `&win_direction=landscape` and still form a valid query.
     */
    private val url = "https://pages.example.test/event?lang=en"

    @Before
    fun start() {
        // `setup()` runs create, start and resume, so the activity can host dialogs and start
        // other activities before any web view is made.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The captured messages are read through the class rather than an instance, so anything an
        // earlier test sent is cleared here; each test then sees only its own.
        UnityPlayer.sentMessages.clear()
    }

    /** The engine's calls: a named web view made, loaded and shown; returns its WebView. */
    private fun open(name: String): WebView {
        // The order matters: the name must be registered by `init` before `load` and `show` can
        // find it. The `!!` on `get` fails the test if the registry lost the name.
        MiHoYoWebview.init(activity, name)
        MiHoYoWebview.load(name, url)
        MiHoYoWebview.show(name)
        idle()
        return MiHoYoWebview.get(name)!!.contentWebView.webView
    }

    /**
     * Runs every task queued on the paused main looper that is due now; nothing posted there runs
     * until this is called.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun messages(): List<List<String>> {
        // Drains the looper first so that sends posted by the code under test are captured.
        idle()
        // Each sent message is an array; converting it to a list gives structural equality, so
        // whole lists can be compared with `assertEquals`.
        val out = UnityPlayer.sentMessages.map { it.toList() }
        // Clearing makes the next call return only messages sent after this one.
        UnityPlayer.sentMessages.clear()
        return out
    }

    /** The page's call through the SDK's script interface; returns the script the page got back. */
    private fun pageCalls(webView: WebView, type: String): JSONObject {
        // The cast fails the test if the object registered under that interface name is not the
        // SDK's bridge.
        val bridge = shadowOf(webView).getJavascriptInterface("MiHoYoSDKInvoke") as JsBridge
        // The callback name `answer` is what the reply script wraps its JSON argument in, which is
        // how the prefix below is found.
        bridge.postMessage("""{"type":"$type","data":{},"callback":"answer"}""")
        idle()
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The script is passed as the assertion message, so a failing prefix check shows what the
        // page actually got.
        assertTrue(script, script.startsWith("javascript:answer("))
        // Stripping `javascript:answer(` and the final `)` leaves the JSON argument alone; for
        // example, `javascript:answer({"code":0})` parses to `{"code":0}`.
        return JSONObject(script.removePrefix("javascript:answer(").removeSuffix(")"))
    }

    @Test
    fun namedWebViewLoadsShowsTellsTheGameAndCloses() {
        val webView = open("news")
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        val client = shadowOf(webView).webViewClient
        // The shadow `WebView` never loads a page itself, so the client callbacks are fired by
        // hand. `onPageStarted` must send nothing, because only two messages are expected.
        client.onPageStarted(webView, url, null)
        client.onPageFinished(webView, url)
        assertTrue(client.shouldOverrideUrlLoading(webView, "uniwebview://reward?id=7"))
        assertEquals(listOf(listOf("news", "OnGetWebViewPageFinish", url), listOf("news", "OnGetWebViewMessage", "uniwebview://reward?id=7")), messages())

        // Closing sends `OnGetWebViewPageClose` with `close`, dismisses the dialog, drops the name
        // from the registry and destroys the `WebView`, all of which are checked below.
        MiHoYoWebview.close("news")
        assertEquals(listOf(listOf("news", "OnGetWebViewPageClose", "close")), messages())
        assertFalse(dialog.isShowing)
        assertFalse(MiHoYoWebview.contains("news"))
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun pageAskingForTheOtherDirectionGetsItsOwnActivity() {
        MiHoYoWebview.init(activity, "wide")
        // The `win_direction=landscape` parameter makes `show` start a `WebViewActivity` instead
        // of showing a dialog in the host.
        MiHoYoWebview.load("wide", "$url&win_direction=landscape")
        MiHoYoWebview.show("wide")
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component!!.className)
        // The carrier is built from the intent that was actually started, so it gets the same
        // extras the code under test put on it.
        val carrier = Robolectric.buildActivity(WebViewActivity::class.java, started).setup().get()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, carrier.requestedOrientation)
        // After the carrier starts, the web view's activity is the carrier itself, not the
        // original host.
        assertSame(carrier, MiHoYoWebview.get("wide")!!.contentWebView.activity)

        // Back on the carrier counts as a close: the game is told, and the carrier finishes.
        carrier.onBackPressed()
        assertEquals(listOf(listOf("wide", "OnGetWebViewPageClose", "close")), messages())
        assertTrue(carrier.isFinishing)
    }

    @Test
    fun windowsThePageOpensAreNamedWebViews() {
        val webView = open("opener")
        val chrome = shadowOf(webView).webChromeClient
        val transport = webView.WebViewTransport()
        var delivered = false
        // The message carries a `WebViewTransport`; the code under test must fill in its web view
        // and send the message. The handler callback returns true to mark it handled and records
        // that delivery happened.
        val resultMsg = Message.obtain(Handler(Looper.getMainLooper()) { delivered = true; true }, 0, transport)
        assertTrue(chrome.onCreateWindow(webView, false, true, resultMsg))
        idle()
        // The first window a page opens is registered under the name ending in `_0`, and it can be
        // looked up like any other named web view.
        val opened = MiHoYoWebview.get("WEBVIEW_NEW_WINDOW_0")!!.contentWebView.webView
        assertSame(opened, transport.webView)
        assertTrue(delivered)

        // Closing the opened window reports the close under its own generated name, and the opener
        // stays registered.
        chrome.onCloseWindow(opened)
        assertEquals(listOf(listOf("WEBVIEW_NEW_WINDOW_0", "OnGetWebViewPageClose", "close")), messages())
        assertTrue(MiHoYoWebview.contains("opener"))
    }

    @Test
    fun gameVolumeReachesThePage() {
        val webView = open("volume")
        // The engine sets the volume to 30; the page then reads it back through `getGameVolume` in
        // the answer's `data.volume`.
        ComboInternal.invoke("all_set_volume", "30", 1)
        idle()
        assertEquals(30, pageCalls(webView, "getGameVolume").getJSONObject("data").getInt("volume"))
    }

    @Test
    fun pageUploadsAFileFromDocuments() {
        val webView = open("upload")
        val chrome = shadowOf(webView).webChromeClient as WebViewChromeClient
        // Starting from an empty array rather than null makes a missing delivery distinguishable
        // from a null one.
        var files: Array<Uri>? = emptyArray()
        // Asking for a file starts `WebViewFileChooserActivity` from the host activity instead of
        // answering at once.
        chrome.onShowFileChooser(webView, ValueCallback { files = it }, null)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewFileChooserActivity::class.java.name, started.component!!.className)

        // The storage permission is granted before the chooser starts, so it can proceed straight
        // to its buttons.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val chooser = Robolectric.buildActivity(WebViewFileChooserActivity::class.java, started).setup()
        chooser.get().findViewById<View>(android.R.id.content).let { content ->
            val buttons = ArrayList<View>()
            // The button is found by its resource text; `single()` fails if no button, or more
            // than one, carries that text.
            content.findViewsWithText(buttons, Tools.getString("file_upload_photos"), View.FIND_VIEWS_WITH_TEXT)
            buttons.single().performClick()
        }
        // The click must start `ACTION_OPEN_DOCUMENT` for a result; the picked URI is then fed
        // back as that result.
        val request = shadowOf(chooser.get()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        val picked = Uri.parse("content://documents/report.pdf")
        shadowOf(chooser.get()).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        // The page's callback receives exactly the one picked URI, and the chooser finishes on its
        // own.
        assertArrayEquals(arrayOf(picked), files)
        assertTrue(chooser.get().isFinishing)
        // The value is checked again after destroy, so tearing the chooser down must not deliver a
        // second value over the picked file.
        chooser.destroy()
        assertArrayEquals(arrayOf(picked), files)
    }

    @Test
    fun fullScreenVideoCoversThePageUntilItEnds() {
        val webView = open("video")
        val contentWebView = MiHoYoWebview.get("video")!!.contentWebView
        val chrome = shadowOf(webView).webChromeClient
        val video = View(activity)
        var hidden = false
        // The custom view is attached to the same parent as the content web view, the fullscreen
        // flag is raised, and the `WebView` is hidden.
        chrome.onShowCustomView(video) { hidden = true }
        assertSame(contentWebView.parent, video.parent)
        assertTrue(contentWebView.isFullscreenVideo)
        assertEquals(View.GONE, webView.visibility)

        // Hiding reverses every step: the video view is detached, the page's hide callback runs,
        // the flag drops and the `WebView` is visible again.
        chrome.onHideCustomView()
        assertNull(video.parent)
        assertTrue(hidden)
        assertFalse(contentWebView.isFullscreenVideo)
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun shareResultAndFingerprintReachThePage() {
        val webView = open("share")
        // A share result with code 0, a null message and a data map is sent to the `answer`
        // callback of the page named `share`; the null message appears as an empty string in the
        // script.
        WebViewHandler.instance.shareCallback("share", "answer", 0, null, mapOf("platform" to "wechat"))
        idle()
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertEquals("""javascript:answer({"code":0,"msg":"","data":{"platform":"wechat"}})""", script)
        // The fingerprint is saved after the page opened, so `getDeviceFp` must read it at call
        // time rather than when the web view was made.
        DeviceFingerprintSharedPreferences.saveDeviceFingerprint(activity, "38d7f1c2a0b94e5d")
        assertEquals("38d7f1c2a0b94e5d", pageCalls(webView, "getDeviceFp").getJSONObject("data").getString("device_fp"))
    }

    @Test
    fun aShareAnswersThePageThatAskedWhileOtherViewsComeAndGo() {
        // Both storage permissions are granted up front, so a share request is not held waiting on
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val first = open("first")
        val second = open("second")
        // Each page's share request gets its own answer, and a nonzero code is accepted.
        assertTrue(pageCalls(first, "onMenuShare").getInt("code") != 0)
        // After `first` closes, `second` must still receive the answer to its own request, so
        // answers follow the page that asked.
        MiHoYoWebview.close("first")
        idle()
        assertTrue(pageCalls(second, "onMenuShare").getInt("code") != 0)
    }

    @Test
    fun keyboardHeightIsMeasuredAgainstTheScreenAsTurned() {
        val provider = KeyboardHeightProvider(activity)
        val reports = ArrayList<Int>()
        provider.setKeyboardHeightObserver { _, height, _, _ -> reports.add(height) }
        // No keyboard is shown, so layout passes before and after the `+land` qualifier turns the
        // screen must both report nothing. The turn alone must not be read as a keyboard height.
        provider.contentView.viewTreeObserver.dispatchOnGlobalLayout()
        RuntimeEnvironment.setQualifiers("+land")
        provider.contentView.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(emptyList<Int>(), reports)
    }

    @Test
    fun unknownNameIsIgnored() {
        // Every call on a name that was never passed to `init` is ignored: no message, no dialog,
        // and the name does not appear.
        MiHoYoWebview.load("nobody", url)
        MiHoYoWebview.show("nobody")
        MiHoYoWebview.close("nobody")
        WebViewHandler.instance.shareCallback("nobody", "answer", 0, "ok", null)
        assertEquals(emptyList<List<String>>(), messages())
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(MiHoYoWebview.contains("nobody"))
    }

    @Test
    fun errorPageIsToldToTheGameAndCovered() {
        val webView = open("broken")
        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, url, null)
        // The error code and description passed here must come back unchanged in the JSON the game
        // receives.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", url)
        client.onPageFinished(webView, url)
        // Only the error is reported: the `onPageFinished` that follows the error sends no
        // page-finish message.
        val sent = messages()
        assertEquals(1, sent.size)
        assertEquals("OnGetWebViewPageError", sent[0][1])
        val error = JSONObject(sent[0][2])
        assertEquals(url, error.getString("url"))
        assertEquals(-2, error.getInt("code"))
        assertEquals("net::ERR_NAME_NOT_RESOLVED", error.getString("message"))
        // The failed page is hidden behind the error cover rather than left visible.
        assertEquals(View.GONE, webView.visibility)
    }

    @Test
    fun selectorShowsItsDisabledColourOnlyOnADisabledView() {
        val view = View(activity)
        // Only the first and last colours are checked: blue when the view is enabled and red once
        // it is disabled. The middle two arguments are not exercised here.
        view.background = DrawableUtils.newSelector(Color.BLUE, Color.GRAY, -1, Color.RED)
        assertEquals(Color.BLUE, (view.background.current as ColorDrawable).color)
        view.isEnabled = false
        assertEquals(Color.RED, (view.background.current as ColorDrawable).color)
    }

    @Test
    fun pageGetsTheSdkHeaders() {
        val webView = open("headers")
        val headers = pageCalls(webView, "getHTTPRequestHeaders").getJSONObject("data")
        val expected = H.getHeader()
        // The page must see exactly the same header names as `H.getHeader()`, with no extras and
        // none missing.
        assertEquals(expected.keys, headers.keys().asSequence().toSet())
        // The key is used as the assertion message, so a mismatch names the header that differs.
        expected.forEach { (key, value) -> assertEquals(key, value, headers.getString(key)) }
    }
}
