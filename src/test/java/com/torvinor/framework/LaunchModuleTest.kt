/*
 * Drives the SDK's `launch_` functions the way the engine does. `invoke` is asynchronous and
 * answers through `gameAnswers`, while `invokeReturn` returns a string directly. Robolectric
 * shadows play the player's permission choice, the installed packages, the notification manager
 * and started activities. Each test starts from a fresh `MainActivity` with captured engine
 * messages cleared. `UiAutoTestHeaderTest` extends `ServerTest` and checks that the UI auto-test
 * switch adds a header to the SDK's data uploads, as seen by the test game server.
 */
package com.torvinor.framework

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import com.landaRen.GetMobileInfo.MainActivity
import com.landaren.combo.framework.ComboInternal
import com.torvinor.support.ServerTest
import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.config.ConfigCenter
import com.torvinor.support.gameAnswers
import com.torvinor.support.waitFor
import com.unity3d.player.UnityPlayer
import gameserver.GameServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class LaunchModuleTest {
    private lateinit var activity: MainActivity
    /**
     * Read fresh on every access rather than stored.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Incremented before each `invoke`, so every call gets a distinct third argument, starting at
     * 1.
     */
    private var index = 0

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        UnityPlayer.sentMessages.clear()
    }

    private fun invoke(name: String, params: String?) = ComboInternal.invoke(name, params, ++index)

    private fun invokeReturn(name: String, params: String? = null) = ComboInternal.invokeReturn(name, params)

    private fun answers() = gameAnswers()

    /** The player answers the last permission request, and the host hands the result to the activity. */
    private fun answerPermissionRequest(granted: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        // Granting before the results are built means `checkSelfPermission` reports granted (0)
        // for those permissions; a refusal leaves them at -1.
        if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val results = request.requestedPermissions.map { activity.checkSelfPermission(it) }.toIntArray()
        // The host normally delivers this result; the test hands it to the activity directly.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
    }

    @Test
    fun forumLinksOpenInTheirAppOtherLinksInTheBrowser() {
        // A forum article link is opened in the forum app's package with its app scheme. Only the
        // article id is kept: `/ys/article/123?a=b` becomes `article/123`.
        invoke("launch_open_url", "https://bbs.landaren.com/ys/article/123?a=b")
        val forumApp = shadowOf(app).nextStartedActivity
        assertEquals("com.landaren.hyperion", forumApp.`package`)
        assertEquals("mihoyobbs://article/123", forumApp.dataString)

        invoke("launch_open_url", "https://www.example.com/page")
        val browser = shadowOf(app).nextStartedActivity
        // Any other link is a plain `ACTION_VIEW` with no package, so the system picks the
        // handler.
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertNull(browser.`package`)
        assertEquals("https://www.example.com/page", browser.dataString)
    }

    @Test
    fun tapTapLinkOpensOnlyInTheInstalledApp() {
        // With the app's package absent, the check returns false, the open call answers -1 and
        // nothing is started.
        assertEquals("false", invokeReturn("launch_is_taptap_installed"))
        invoke("launch_open_taptap_link", "https://www.taptap.cn/app/1")
        assertEquals(-1, answers().single().getInt("ret"))
        assertNull(shadowOf(app).nextStartedActivity)

        // Installing the package flips the check to true, and the same link then opens inside that
        // package, unchanged.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.taptap" })
        assertEquals("true", invokeReturn("launch_is_taptap_installed"))
        invoke("launch_open_taptap_link", "https://www.taptap.cn/app/1")
        assertEquals(0, answers().single().getInt("ret"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("com.taptap", intent.`package`)
        assertEquals("https://www.taptap.cn/app/1", intent.dataString)
    }

    @Test
    fun permissionIsAnsweredAfterThePlayersChoice() {
        assertEquals("false", invokeReturn("launch_is_permission_open", CAMERA))
        invoke("launch_request_permission", CAMERA)
        // No answer is sent until the player has chosen.
        assertTrue(answers().isEmpty())
        answerPermissionRequest(true)
        // `data` is `0` for a granted permission.
        assertEquals("0", answers().single().getString("data"))
        assertEquals("true", invokeReturn("launch_is_permission_open", CAMERA))

        // Granted already: answered at once.
        invoke("launch_request_permission", CAMERA)
        assertEquals("0", answers().single().getString("data"))
    }

    @Test
    fun refusedPermissionTellsWhetherItMayBeAskedAgain() {
        invoke("launch_request_permission", RECORD_AUDIO)
        // The rationale flag is set before the refusal is delivered. A refusal that may be asked
        // again answers `1`.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true)
        answerPermissionRequest(false)
        assertEquals("1", answers().single().getString("data"))

        invoke("launch_request_permission", RECORD_AUDIO)
        // A refusal with no rationale, meaning it cannot be asked again, answers `2`.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(RECORD_AUDIO, false)
        answerPermissionRequest(false)
        assertEquals("2", answers().single().getString("data"))
    }

    @Test
    fun multiPermissionAnswersEachPermission() {
        // With CAMERA already granted but RECORD_AUDIO not, the combined check is false.
        shadowOf(app).grantPermissions(CAMERA)
        val both = "[\"$CAMERA\",\"$RECORD_AUDIO\"]"
        assertEquals("false", invokeReturn("launch_is_multi_permission_open", both))
        invoke("launch_request_multi_permission", both)
        assertTrue(answers().isEmpty())
        answerPermissionRequest(false)
        // The answer maps each permission to its own code: CAMERA stays `0`, and the refused
        // RECORD_AUDIO, with no rationale set, is `2`.
        val data = answers().single().getJSONObject("data")
        assertEquals("0", data.getString(CAMERA))
        assertEquals("2", data.getString(RECORD_AUDIO))

        invoke("launch_request_multi_permission", both)
        answerPermissionRequest(true)
        assertEquals("0", answers().single().getJSONObject("data").getString(RECORD_AUDIO))
        assertEquals("true", invokeReturn("launch_is_multi_permission_open", both))
    }

    @Test
    fun headsetBluetoothPermissionIsAskedFor() {
        assertEquals("false", invokeReturn("launch_is_headset_bluetooth_permission_open"))
        invoke("launch_request_headset_bluetooth_permission", null)
        // Only `BLUETOOTH_CONNECT` is requested.
        assertEquals(listOf(android.Manifest.permission.BLUETOOTH_CONNECT), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        answerPermissionRequest(true)
        assertEquals("0", answers().single().getString("data"))
        assertEquals("true", invokeReturn("launch_is_headset_bluetooth_permission_open"))
    }

    @Test
    fun notificationsAreShownDeletedAndChecked() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The JSON `id` becomes the notification id, and `title` and `content` become its title
        // and text. The small icon is the app's icon.
        invoke("launch_show_notification", "{\"id\":3,\"title\":\"Event\",\"content\":\"Starts now\"}")
        val shown = manager.activeNotifications.single()
        assertEquals(3, shown.id)
        assertEquals("Event", shown.notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Starts now", shown.notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(app.applicationInfo.icon, shown.notification.smallIcon.resId)

        // An id that is not a number deletes nothing; `3` removes the notification shown above.
        invoke("launch_del_notification", "three")
        assertEquals(1, manager.activeNotifications.size)
        invoke("launch_del_notification", "3")
        assertEquals(0, manager.activeNotifications.size)

        assertEquals("true", invokeReturn("launch_is_notification_open"))
        invoke("launch_check_notification_permission", null)
        // With notifications enabled, the permission check answers `ret` 0; once they are disabled
        // it answers -1.
        assertEquals(0, answers().single().getInt("ret"))
        shadowOf(manager).setNotificationsEnabled(false)
        assertEquals("false", invokeReturn("launch_is_notification_open"))
        invoke("launch_check_notification_permission", null)
        assertEquals(-1, answers().single().getInt("ret"))

        // Opens the app notification settings screen for this package.
        invoke("launch_open_notification_setting", null)
        val setting = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", setting.action)
        assertEquals(app.packageName, setting.getStringExtra("android.provider.extra.APP_PACKAGE"))
    }

    @Test
    fun diskFreeSpaceIsTheExternalStoragesFreeBytes() {
        // Free bytes of external storage, returned as a decimal string.
        assertEquals(Environment.getExternalStorageDirectory().freeSpace.toString(), invokeReturn("launch_get_disk_free_space"))
    }

    @Test
    fun testSwitchesReachTheirModules() {
        // The switches set flags on their modules directly and send no answer to the game.
        invoke("launch_enable_all_auto_test", "true")
        assertTrue(ComboInternal.launchInternal()!!.isGlobalAutoTest)
        invoke("launch_enable_all_auto_test", "false")
        assertFalse(ComboInternal.launchInternal()!!.isGlobalAutoTest)
        invoke("launch_enable_oaid", "true")
        assertTrue(ComboInternal.oaidInternal()!!.enable)
        assertTrue(answers().isEmpty())
    }

    @Test
    fun consentBannerOnlyOverseaAndWithALevel() {
        // Outside the global environment, the banner is refused with `not oversea`.
        invoke("launch_show_consent_banner", "{\"level\":\"1\"}")
        assertEquals("not oversea", answers().single().getString("msg"))
        // Switches to the global environment, which the `finally` block below restores to the
        // default.
        ConfigCenter.setEnv(0, "landaren_global")
        try {
            invoke("launch_show_consent_banner", "{}")
            // An empty or missing `level` is refused before any dialog is shown.
            assertEquals("level is null or empty", answers().single().getString("msg"))
            invoke("launch_show_consent_banner", "{\"level\":\"1\"}")
            // With a level, the answer waits for the dialog; pressing its positive button answers
            // `ret` 0.
            assertTrue(answers().isEmpty())
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertEquals(0, answers().single().getInt("ret"))
        } finally {
            ConfigCenter.setEnv(0)
        }
    }

    @Test
    fun unknownLaunchFunctionAnswersMinusTen() {
        // An unknown function answers -10. Asynchronously this is an integer `ret`; synchronously
        // it is the string `-10` inside JSON.
        invoke("launch_no_such_function", "{}")
        assertEquals(-10, answers().single().getInt("ret"))
        assertEquals("-10", JSONObject(invokeReturn("launch_no_such_function")).getString("ret"))
    }
}

@RunWith(RobolectricTestRunner::class)
class UiAutoTestHeaderTest : ServerTest() {
    private fun uploadHeader(event: String): String? {
        // The event is queued first and the uploader started after, so the upload carries it. The
        // event name then picks out its own upload among those the server received.
        KibanaDataReport.instance.report(mapOf("event" to event))
        KibanaDataReport.instance.start()
        val upload = { GameServer.receivedOn(KibanaDataReport.UPLOAD_PATH).firstOrNull { it.body.contains(event) } }
        // `waitFor` must see the upload arrive before the header is read.
        assertTrue(waitFor { upload() != null })
        return upload()!!.headers["x-rpc-ui_test"]
    }

    @Test
    fun uiAutoTestMarksTheSdksRequests() {
        // When enabled, the upload carries the header with `true`; when disabled, the header is
        // absent altogether.
        ComboInternal.invoke("launch_enable_ui_auto_test", "true", 1)
        assertEquals("true", uploadHeader("ui_test_on"))
        ComboInternal.invoke("launch_enable_ui_auto_test", "false", 2)
        assertNull(uploadHeader("ui_test_off"))
    }
}
