/*
 * Drives the download foreground service through the top-level start, updateServiceProgress,
 * showFinish and stop functions. host() plays the system: it takes the next started intent and
 * feeds it to one service controller. Tests check the notices under NOTICE_ID and FINISH_ID and
 * the shared wakeLock property, which is reset before each test. Progress is given as a fraction
 * and shown out of 100. Finishing or stopping stops the service and removes the progress notice,
 * and the lock is then not held.
 */
package com.torvinor.module.download

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.landaRen.GetMobileInfo.MainActivity
import com.landaRen.Yuanshen.R
import com.torvinor.module.download.utils.isAppAlive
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
import org.robolectric.android.controller.ServiceController

/** The engine calls the LiveServiceKt statics, as these top-level functions are seen from Java. */
@RunWith(RobolectricTestRunner::class)
class LiveServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private var service: ServiceController<LiveService>? = null

    @Before
    fun gameRuns() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // wakeLock is a top-level property kept across tests; clearing it lets each test see only
        // the lock its own start takes.
        wakeLock = null
    }

    /** The host's part: a started service is created once, gets each intent, and is destroyed once it stops itself. */
    private fun host() {
        // Takes the intent the last call started, so each call must be followed by host() before
        // the next.
        val intent = shadowOf(app).nextStartedService
        // Reuses the running controller so a second command reaches the same instance, as the
        // system would deliver it.
        val controller = service ?: Robolectric.buildService(LiveService::class.java, intent).create()
        service = controller.withIntent(intent).startCommand(0, 0)
        // A service that stopped itself is destroyed and forgotten, so the next start builds a new
        // one.
        if (shadowOf(controller.get()).isStoppedBySelf) {
            controller.destroy()
            service = null
        }
    }

    private fun posted(id: Int): Notification? {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return manager.activeNotifications.firstOrNull { it.id == id }?.notification
    }

    /**
     * Title and text as a pair, for one assertEquals.
     */
    private fun Notification.texts() =
        extras.getCharSequence(Notification.EXTRA_TITLE).toString() to extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun downloadShowsProgressUntilFinishOrStop() {
        start(app, "Update", "Downloading 1.2 GB")
        host()
        assertEquals(LiveService.NOTICE_ID, shadowOf(service!!.get()).lastForegroundNotificationId)
        assertEquals("Update" to "Downloading 1.2 GB", posted(LiveService.NOTICE_ID)!!.texts())
        assertTrue(wakeLock!!.isHeld)

        // The fraction 0.45 is shown as 45 of a maximum of 100.
        updateServiceProgress(app, "Update", "540 MB", 0.45)
        host()
        val progress = posted(LiveService.NOTICE_ID)!!
        assertEquals("Update" to "540 MB", progress.texts())
        assertEquals(45, progress.extras.getInt(Notification.EXTRA_PROGRESS))
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX))

        showFinish(app, "Update", "Done")
        host()
        assertNull(service)
        assertNull(posted(LiveService.NOTICE_ID))
        val finish = posted(LiveService.FINISH_ID)!!
        assertEquals("Update" to "Done", finish.texts())
        // The finish notice is not ongoing and clears itself when tapped.
        assertEquals(0, finish.flags and Notification.FLAG_ONGOING_EVENT)
        assertEquals(Notification.FLAG_AUTO_CANCEL, finish.flags and Notification.FLAG_AUTO_CANCEL)
        assertNull(wakeLock)

        start(app, "Update", "Again")
        host()
        // Kept in a local so the release after stop is checked on this same lock.
        val held = wakeLock!!
        stop(app)
        host()
        assertNull(service)
        assertNull(posted(LiveService.NOTICE_ID))
        assertFalse(held.isHeld)
    }

    @Test
    fun foregroundNoticeBeforeAnyCommandOpensTheGame() {
        // A stop sent before any start: creating the service alone posts a default foreground
        // notice with a fixed title and text, whatever the caller passed.
        stop(app)
        val intent = shadowOf(app).nextStartedService
        val controller = Robolectric.buildService(LiveService::class.java, intent).create()
        val notice = shadowOf(controller.get()).lastForegroundNotification
        assertEquals("Security" to "正在下载", notice.texts())
        assertEquals(R.drawable.combo_download_icon, notice.smallIcon.resId)
        val open = shadowOf(notice.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        // Tapping the default notice brings back MainActivity single-top.
        assertTrue(open.flags and android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
    }

    @Test
    fun aSecondStartTakesTheWakeLockOnceSoOneFinishReleasesIt() {
        start(app, "Update", "1")
        host()
        val lock = wakeLock!!
        // A wake lock is reference-counted by default, so a second acquire would need a second
        // release; one finish releasing it shows this start did not acquire again.
        start(app, "Update", "2")
        host()
        showFinish(app, "Update", "Done")
        host()
        assertFalse(lock.isHeld)
    }

    @Test
    fun withNoRunningTaskTheAppCountsAsGone() {
        // Under Robolectric no task is listed, so the check gives 0.
        assertEquals(0, isAppAlive(app))
    }

    @Test
    fun aMissingProgressShowsAsNone() {
        start(app, "Update", "1")
        host()
        // A null progress is shown as 0.
        updateServiceProgress(app, "Update", "?", null)
        host()
        assertEquals(0, posted(LiveService.NOTICE_ID)!!.extras.getInt(Notification.EXTRA_PROGRESS))
    }
}
