/*
 * Runs a foreground service that shows an ongoing download notification with a progress bar and a
 * separate dismissable completion notification, and holds a partial wake lock while a download is
 * live. onCreate must create the channel, then the launcher PendingIntent, then go foreground,
 * because the lazy builders capture openIntent when first built. Commands arrive in onStartCommand
 * as an Action under STATE, where the helpers in LiveServiceKt put it, and the wake lock lives in
 * that file's shared wakeLock variable. Every start returns START_NOT_STICKY, so the system does
 * not recreate the service after killing it.
 */
package com.torvinor.module.download

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.download.utils.getLauncherActivity
import com.torvinor.module.download.utils.getSmallIconId
import com.torvinor.module.download.utils.isAppAlive
import com.torvinor.module.download.utils.kibanaReport
import com.torvinor.support.base.BaseInfo
import com.torvinor.framework.utils.NotificationUtils

class LiveService : Service() {

    /**
     * True once startForeground has run, so later onStartCommand calls do not post the foreground
     * notification again.
     */
    private var isForward = false
    private var openIntent: PendingIntent? = null

    val pIntent by lazy {
        val intent = Intent(this, LiveService::class.java)
        val bundle = Bundle()
        bundle.putSerializable(STATE, Action.WAKE)
        intent.putExtra(BUNDLE_STATE, bundle)
        PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
    val alarm: AlarmManager by lazy {
        getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }
    val wakeTime: Long
        get() = System.currentTimeMillis() + WAKE_TIME

    companion object {
        /**
         * Separate ids keep the completion notification (3) apart from the live one (2), so
         * posting one never replaces the other.
         */
        const val NOTICE_ID = 2
        const val FINISH_ID = 3

        const val STATE = "state"
        const val BUNDLE_STATE = "bundle_state"
        const val WAKE_TIME = 5 * 1000L
    }

    private val channel: String
        get() = "download_live"

    private val notifyManager: NotificationManagerCompat
        get() {
            return NotificationManagerCompat.from(this)
        }

    /**
     * Shared by start, update and the foreground call, so a field set by one (title, text,
     * progress bar) stays on the builder for the next; openIntent is read only when this lazy
     * block first runs.
     */
    private val build: NotificationCompat.Builder by lazy {
        NotificationCompat.Builder(
            this,
            channel
        )
            .apply {
                setSmallIcon(getSmallIconId(this@LiveService))
                setOngoing(true)
                setAutoCancel(false)
                setShowWhen(false)
                priority = NotificationCompat.PRIORITY_DEFAULT
                setChannelId(channel)
                setContentIntent(openIntent)
            }
    }
    private val finishBuild: NotificationCompat.Builder by lazy {
        NotificationCompat.Builder(
            this,
            channel
        )
            .apply {
                setSmallIcon(getSmallIconId(this@LiveService))
                setOngoing(true)
                setAutoCancel(false)
                setShowWhen(false)
                priority = NotificationCompat.PRIORITY_DEFAULT
                setChannelId(channel)
                setContentIntent(openIntent)
            }
    }

    override fun onCreate() {
        super.onCreate()
        ComboLog.d("onCreate")
        initChannel()
        initPendingIntent()
        initForwardNotification()
    }

    /**
     * isAppAlive results 1 and 2 count as alive; any other value, such as 0, makes this return
     * true.
     */
    private fun isClose(): Boolean {
        val appAlive = isAppAlive(this)
        ComboLog.d("app live $appAlive")
        return appAlive != 1 && appAlive != 2
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ComboLog.d("onstart command:${intent?.getSerializableExtra(STATE)}")
        // A service started with startForegroundService must call startForeground promptly;
        // onCreate already did, so this only posts again while isForward is false.
        initForwardNotification(false, true)
        if (intent == null) {
            return START_NOT_STICKY
        }
        when (intent.getSerializableExtra(STATE)) {
            Action.START_LIVE -> {
                ComboLog.d("start live")
                start(
                    intent.getStringExtra("notification_title"),
                    intent.getStringExtra("notification_content")
                )
                // The lock is created once and reused; if it is already held, a repeat START_LIVE
                // returns after refreshing the notification without acquiring again, so
                // acquisitions are not stacked.
                if (wakeLock == null) {
                    val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                    wakeLock =
                        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, javaClass.simpleName)
                }
                if (wakeLock?.isHeld == true) return START_NOT_STICKY
                ComboLog.i("start wake")
                // Acquired with no timeout, so it stays held until FINISH or STOP_LIVE calls
                // releaseWakeLock.
                wakeLock?.acquire()

            }
            Action.UPDATE_PROGRESS -> {
                update(
                    intent.getStringExtra("notification_title"),
                    intent.getStringExtra("notification_content"),
                    intent.getDoubleExtra("notification_progress", 0.0)
                )
            }
            Action.FINISH -> {
                // stopSelf only requests the stop; the completion notification is still posted
                // under FINISH_ID before the service goes away.
                stopSelf()
                showFinishNotification(
                    (intent.getStringExtra("notification_title")),
                    (intent.getStringExtra("notification_content"))
                )
                releaseWakeLock()
            }
            Action.STOP_LIVE -> {
                stopSelf()
                releaseWakeLock()
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun initForwardNotification(isOnCreate: Boolean = true, isReport: Boolean = false) {
        // isOnCreate forces the call whatever isForward holds; the title falls back to the
        // downloading string when the application name is null.
        if (isOnCreate || !isForward) {
            if (isReport) {
                kibanaReport("onStartCommand init forward notification")
            }
            val applicationName = NotificationUtils.getApplicationName(this)
            val title = applicationName
                ?: BaseInfo.getInstance().getString("combo_download_downloading")
            startForeground(
                NOTICE_ID,
                build
                    .setContentTitle(title)
                    .setContentText(BaseInfo.getInstance().getString("combo_download_downloading"))
                    .build()
            )
            isForward = true
        }
    }

    private fun initChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel has no sound, so frequent progress updates post silently; onCreate may
            // create the same channel id again on each start.
            val notificationChannel = NotificationChannel(channel, "download live", NotificationManager.IMPORTANCE_DEFAULT).apply {
                setSound(null, null)
            }
            this.getSystemService(NotificationManager::class.java)
                .createNotificationChannel(notificationChannel)
        }
    }

    private fun initPendingIntent() {
        val intent = Intent(this, getLauncherActivity(this))
        // These flags bring an existing launcher task forward and reuse the top activity rather
        // than stacking a new one.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        var flag = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = flag or PendingIntent.FLAG_IMMUTABLE
        }
        openIntent = PendingIntent.getActivity(
            this, 0, intent, flag
        )
    }

    private fun update(title: String?, content: String?, progress: Double?) {
        val build = build.setContentTitle(title)
            .setContentText(content)
            .setProgress(100, (progress!! * 100).toInt(), false)
            .build()
        notifyManager.notify(NOTICE_ID, build)
    }

    private fun showFinishNotification(title: String?, content: String?) {
        notifyManager.notify(FINISH_ID, buildFinishNotification(title, content))
    }

    private fun buildFinishNotification(title: String?, content: String?): Notification {
        return finishBuild.setContentTitle(title)
            .setContentText(content)
            .setOngoing(false)
            .setAutoCancel(true)
            .setChannelId(channel)
            .build()
    }

    private fun start(title: String?, content: String?) {
        ComboLog.d("service start")
        val build = build
            .setContentTitle(title)
            .setContentText(content)
            .build()
        notifyManager.notify(NOTICE_ID, build)
    }

    private fun report() {
    }
}
