/*
 * Tests scan-code login as the game drives it: a logged-in player opens the scanner, and a QR code
 * made by the test server is either read from a synthetic camera frame or handed straight to the
 * screen. A confirm dialog then decides whether the server's ticket for that code gets this user's
 * identity. The helpers are used in order: scanner opens the capture screen, frame builds its
 * input, confirmDialog waits for the dialog a good code raises, and click presses one of its
 * buttons. GameServer's tickets and received requests are read back to check what reached the
 * server.
 */
package com.landaren.combo.account

import android.Manifest
import android.app.Dialog
import android.net.Uri
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.landaren.combo.framework.ComboInternal
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.zxing.android.CaptureActivity
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.waitFor
import gameserver.GameServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QRManagerTest : AccountGameTest() {
    /** login_scan_code from the game: the scanner screen it opens, with the camera allowed. */
    private fun scanner(ext: String = "pc-ext"): CaptureActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // ext comes back as the payload's "ext" on confirm, and 20 is the call index.
        ComboInternal.invoke("login_scan_code", ext, 20)
        // nextStartedActivity takes the intent the invoke started, and the screen is built from
        // that same intent so it gets its extras.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CaptureActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CaptureActivity::class.java, intent).setup().get()
    }

    /** A 400 x 400 camera preview frame with text's QR code in its middle: its luminance plane. */
    private fun frame(text: String): ByteArray {
        // The code is drawn at 240 x 240 and placed at offset 80, so it is centred: 80 + 240 + 80
        // = 400.
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        // One byte per pixel in row order: index 32080 gives x = 32080 % 400 - 80 = 0 and y = 80 -
        // 80 = 0, the code's top-left. Dark modules become luminance 0, and every other pixel
        // becomes -1, which is 255 as an unsigned byte.
        return ByteArray(400 * 400) {
            val x = it % 400 - 80
            val y = it / 400 - 80
            if (x in 0 until 240 && y in 0 until 240 && code[x, y]) 0 else -1
        }
    }

    private fun confirmDialog(): Dialog? {
        // The dialog is checked again after the wait, because the latest dialog may be an old,
        // closed one; in that case null is returned.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    }

    private fun click(dialog: Dialog, text: String) {
        val found = ArrayList<View>()
        // findViewsWithText can also match views that are not clickable, so the first clickable
        // match is pressed, and first throws if there is none.
        dialog.window!!.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.first { it.isClickable }.performClick()
    }

    @Test
    fun scannedCodeConfirmedLogsTheOtherDeviceIn() {
        login()
        // Every accepted code here is made with 4; codeOfAnotherGameIsRefusedUnasked uses 5 and is
        // refused.
        val code = GameServer.qrCode(4, "Landaren PC")
        val screen = scanner()
        assertEquals(code, screen.decode(frame(code), 400, 400))
        val dialog = confirmDialog()!!
        // The scanner closes itself once it has taken a code and the dialog is up.
        assertTrue(screen.isFinishing)
        // The ticket is keyed by the code's ticket query parameter, and the scan alone has already
        // recorded this device id before any confirm.
        val ticket = GameServer.qrTickets[Uri.parse(code).getQueryParameter("ticket")]!!
        assertEquals(SDKInfo.deviceId(), ticket.scannedBy)
        click(dialog, PlatformTools.getString("combo_ensure_login"))
        assertTrue(waitFor { ticket.confirmedPayload != null })
        val payload = ticket.confirmedPayload!!
        assertEquals("pc-ext", payload.get("ext").asString)
        // raw is itself a JSON string, so it is parsed again to read open_id.
        assertEquals(SDKData.instance.userData!!.openId, JSONObject(payload.get("raw").asString).getString("open_id"))
    }

    @Test
    fun usedCodeIsExpiredAndTheScannerScansOn() {
        login()
        val code = GameServer.qrCode(4, "Landaren PC")
        scanner().decode(frame(code), 400, 400)
        // Cancelling the first scan still leaves this code used, so the second scan below is
        // refused as expired.
        click(confirmDialog()!!, PlatformTools.getString("combo_platform_cancel"))
        // This screen is fed text through handleDecode, which skips reading an image.
        val again = scanner()
        again.handleDecode(code)
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == PlatformTools.getString("combo_expired_qrcode") })
        assertFalse(again.isFinishing)
        // The refusal shows a toast, but no confirm dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The screen scans on: a good code is taken.
        again.handleDecode(GameServer.qrCode(4, "Landaren PC"))
        assertTrue(waitFor { again.isFinishing })
    }

    @Test
    fun refusedConfirmSendsNothing() {
        login()
        val code = GameServer.qrCode(4, "Landaren PC")
        scanner().handleDecode(code)
        click(confirmDialog()!!, PlatformTools.getString("combo_platform_cancel"))
        // Idling runs any work the cancel posted, so an empty list below means nothing was sent,
        // not just nothing sent yet.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(GameServer.receivedOn("combo/panda/qrcode/confirm").isEmpty())
        assertNull(GameServer.qrTickets[Uri.parse(code).getQueryParameter("ticket")]!!.confirmedPayload)
    }

    @Test
    fun codeOfAnotherGameIsRefusedUnasked() {
        login()
        val screen = scanner()
        screen.handleDecode(GameServer.qrCode(5, "Other game"))
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == PlatformTools.getString("combo_invalid_qrcode") })
        // The code is refused on the device, before any scan request is made.
        assertTrue(GameServer.receivedOn("combo/panda/qrcode/scan").isEmpty())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun scanNeedsALogin() {
        // No login() first, so the scanner must not open.
        ComboInternal.invoke("login_scan_code", "pc-ext", 20)
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == PlatformTools.getString("combo_login_first") })
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
