/*
 * Stand-in for the push vendor's client API (part of the push service's Android client, which no
 * registry here serves as a plain jar; the push service itself is not rebuilt). Only the members
 * the app calls, doing the device's side for real: a registration id kept on the device, the
 * device's alias and tags kept in its preferences, local notifications shown at their time
 * through Android's NotificationManager, and each result handed to the app's receiver as the
 * vendor's broadcast (JPushMessageReceiver.ACTION).
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.service.JPushMessageReceiver;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class JPushInterface {
    private static final String CHANNEL = "push";
    private static final Timer timer = new Timer("local notifications", true);
    /** Local notifications not shown yet, and those shown, by id. */
    private static final Map<Long, TimerTask> pending = new ConcurrentHashMap<>();
    private static final Set<Integer> shownLocal = ConcurrentHashMap.newKeySet();
    public static boolean debugMode;
    public static int badgeNumber;

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers the device: it gets an id once, which stays. */
    public static void init(Context context) {
        if (getRegistrationID(context).isEmpty()) store(context).edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
    }

    /** Empty until init registered the device. */
    public static String getRegistrationID(Context context) {
        return store(context).getString("registration_id", "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        store(context).edit().putString("alias", alias).apply();
        answer(context, sequence, "alias", tags(context), alias, false);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        changeTags(context, sequence, new HashSet<>(tags));
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> now = tags(context);
        now.addAll(tags);
        changeTags(context, sequence, now);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> now = tags(context);
        now.removeAll(tags);
        changeTags(context, sequence, now);
    }

    public static void cleanTags(Context context, int sequence) {
        changeTags(context, sequence, new HashSet<>());
    }

    public static void getAllTags(Context context, int sequence) {
        answer(context, sequence, "tags", tags(context), null, false);
    }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        Set<String> now = tags(context);
        answer(context, sequence, "check", now, null, now.contains(tag));
    }

    private static Set<String> tags(Context context) {
        return new HashSet<>(store(context).getStringSet("tags", new HashSet<>()));
    }

    /** A tag of more than 40 bytes fails the request (error 6006) and changes nothing, so a failed tag request can be seen. */
    private static void changeTags(Context context, int sequence, Set<String> tags) {
        for (String tag : tags) {
            if (tag.getBytes(StandardCharsets.UTF_8).length > 40) {
                answer(context, sequence, "tags", tags(context), null, false, 6006);
                return;
            }
        }
        store(context).edit().putStringSet("tags", tags).apply();
        answer(context, sequence, "tags", tags, null, false);
    }

    private static void answer(Context context, int sequence, String kind, Set<String> tags, String alias, boolean check) {
        answer(context, sequence, kind, tags, alias, check, 0);
    }

    private static void answer(Context context, int sequence, String kind, Set<String> tags, String alias, boolean check, int error) {
        context.sendBroadcast(new Intent(JPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("kind", kind).putExtra("sequence", sequence).putExtra("tags", tags.toArray(new String[0]))
                .putExtra("alias", alias).putExtra("check", check).putExtra("error", error));
    }

    /** Shows the notification at its broadcast time (at once if that has passed). */
    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        long id = notification.getNotificationId();
        removeLocalNotification(context, id);
        TimerTask show = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (pending.remove(id, this)) {
                        shownLocal.add((int) id);
                        showNotification(context, (int) id, notification.getTitle(), notification.getContent(), notification.getExtras());
                    }
                });
            }
        };
        pending.put(id, show);
        timer.schedule(show, Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis()));
    }

    /** Drops the local notification with this id, whether it is still to come or shown. */
    public static void removeLocalNotification(Context context, long id) {
        TimerTask task = pending.remove(id);
        if (task != null) task.cancel();
        if (shownLocal.remove((int) id)) context.getSystemService(NotificationManager.class).cancel((int) id);
    }

    public static void clearLocalNotifications(Context context) {
        for (Long id : pending.keySet()) removeLocalNotification(context, id);
        for (Integer id : shownLocal) removeLocalNotification(context, id);
    }

    public static void setBadgeNumber(Context context, int number) {
        badgeNumber = number;
    }

    /**
     * Shows a notification the push service received (a remote push) or a local one that is due,
     * and tells the receiver it arrived. Opening or dismissing it is told to the receiver too.
     */
    public static void showNotification(Context context, int id, String title, String content, String extras) {
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(event(context, id, "opened", title, content, extras))
                .setDeleteIntent(event(context, id, "dismissed", title, content, extras))
                .build();
        context.getSystemService(NotificationManager.class).notify(id, notification);
        context.sendBroadcast(message(context, id, "arrived", title, content, extras));
    }

    private static PendingIntent event(Context context, int id, String kind, String title, String content, String extras) {
        return PendingIntent.getBroadcast(context, id * 2 + (kind.equals("opened") ? 0 : 1), message(context, id, kind, title, content, extras),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static Intent message(Context context, int id, String kind, String title, String content, String extras) {
        return new Intent(JPushMessageReceiver.ACTION).setPackage(context.getPackageName()).putExtra("kind", kind)
                .putExtra("id", id).putExtra("title", title).putExtra("content", content).putExtra("extras", extras);
    }
}
