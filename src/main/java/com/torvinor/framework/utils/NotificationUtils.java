/*
 * Posts, cancels and clears this app's notifications, using resource and asset names for icons and
 * sounds. show takes the channel-based builder when both the app's target SDK and the running
 * platform are API 26 or higher, and a legacy builder otherwise. Both paths resolve the small icon
 * from a drawable name, the large icon from an asset file and an optional sound from a raw
 * resource, and fall back to the app icon or the default notification tone. The channel id and the
 * channel name both come from the app's label, so every notification shares one channel. A failure
 * in notify is logged through ComboLog and not thrown.
 */
package com.torvinor.framework.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;

public class NotificationUtils {

    /**
     * notifyID is the key that delNotification needs later, and posting again with the same id
     * replaces the earlier notification.
     */
    public static void show(Context context, int notifyID, String title, String content,
                            boolean playSound, String soundName, String smallIcon, String largeIcon,
                            PendingIntent intent) throws Exception {
        if (isTargetAndRunningOreo(context)) {
            showNotificationV26(context, title, content, playSound,
                    soundName, smallIcon, largeIcon, intent, notifyID);
        } else {
            showNotification(context, title, content, playSound,
                    soundName, smallIcon, largeIcon, intent, notifyID);
        }
    }

    /**
     * Builds the notification first, then creates the channel and sets its sound, because from API
     * 26 on, sound and vibration come from the channel and not from the builder.
     */
    private static void showNotificationV26(Context context, String title, String content,
                                            boolean playSound, String soundName,
                                            String smallIcon, String largeIcon,
                                            PendingIntent intent, int notifyId)
            throws Exception {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, getChannelId(context))
                        .setSmallIcon(getSmallIconId(smallIcon, context))
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        // Set only when given, so a null intent leaves the notification with no tap action.
        if (null != intent) {
            builder.setContentIntent(intent);
        }

        Bitmap bitmap = getLargeIcon(context, largeIcon);
        if (null != bitmap) {
            builder.setLargeIcon(bitmap);
        }


        //解决在锁屏时是否用于显示系统通知消息
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE).
                setPriority(NotificationCompat.PRIORITY_DEFAULT).
                setCategory(NotificationCompat.CATEGORY_MESSAGE).
                setFullScreenIntent(null, true);

        ComboLog.d("send Notification and id is" + notifyId);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returning here means no channel is created and nothing is posted.
        if (null == manager) {
            ComboLog.e("NotificationManager is null");
            return;
        }

        // High importance lets the channel show heads-up notifications. Once a channel with this
        // id exists, later calls only update its name, so its importance and sound stay as they
        // were first created.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(
                getChannelId(context),
                getChannelName(context),
                importance);

        // The sound goes on the channel: the named raw resource, else the default notification
        // tone, and silence when playSound is false.
        if (playSound) {
            Uri soundUri = getSound(context, soundName);

            if (null != soundUri) {
                channel.setSound(soundUri, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build());
            } else {
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build());
            }

        } else {
            channel.setSound(null, null);
        }

        /* 开启震动 */
        channel.enableVibration(true);
        manager.createNotificationChannel(channel);

        builder.setChannelId(getChannelId(context));

        // A failure here, such as a bitmap too large to send, is only logged.
        try {
            manager.notify(notifyId, builder.build());
        } catch (Exception e) {
            ComboLog.w("show notification error!!,maybe icon is large", e);
        }
    }

    /**
     * Legacy path for older targets or platforms, where sound and vibration are set on the
     * builder. The notification is marked ongoing, so the user cannot swipe it away, while auto
     * cancel still removes it when tapped.
     */
    private static void showNotification(Context context, String title, String content,
                                         boolean playSound, String soundName,
                                         String smallIcon, String largeIcon,
                                         PendingIntent intent, int notifyId) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(getSmallIconId(smallIcon, context))//设置通知小ICON
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(intent);

        int defaults = NotificationCompat.DEFAULT_VIBRATE;

        builder.setDefaults(defaults);

        Bitmap bitmap = getLargeIcon(context, largeIcon);
        if (null != bitmap) {
            builder.setLargeIcon(bitmap);
        }

        //解决在锁屏时是否用于显示系统通知消息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Visibility and category need API 21, hence the guard; private visibility hides the
            // content on a secure lock screen.
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE).
                    setPriority(NotificationCompat.PRIORITY_DEFAULT).
                    setCategory(NotificationCompat.CATEGORY_MESSAGE).
                    setFullScreenIntent(null, true);
        }

        // With playSound false no sound is set, so only the vibrate default applies.
        if (playSound) {
            Uri soundUri = getSound(context, soundName);
            if (null != soundUri) {
                ComboLog.i("There is a sound named " + soundName);
                builder.setSound(soundUri);
            } else {
                ComboLog.i("There is not sound");
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }

        ComboLog.d("send Notification and id is" + notifyId);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == manager) {
            ComboLog.e("NotificationManager is null");
            return;
        }

        try {
            manager.notify(notifyId, builder.build());
        } catch (Exception e) {
            ComboLog.w("show notification error!!,maybe icon is large", e);
        }
    }

    /**
     * Looks up a drawable by name in the app's package. getIdentifier returns 0 for an unknown
     * name, such as "ic_push" when no such drawable exists, and then the app's launcher icon is
     * used. On API 20 and lower the app icon is always used.
     */
    private static int getSmallIconId(String smallIcon, Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            return context.getApplicationInfo().icon;
        }

        int smallIconID = 0;

        try {
            smallIconID = context.getResources().getIdentifier(smallIcon, "drawable", context.getApplicationInfo().packageName);
        } catch (Exception e) {
            ComboLog.w("getSmallIconId error", e);
        }

        return smallIconID != 0 ? smallIconID : context.getApplicationInfo().icon;
    }


    /**
     * 获取推送铃声
     *
     * @param context   Context
     * @param soundName 铃声文件名
     */
    private static Uri getSound(Context context, String soundName) {
        // A null result makes both callers fall back to the default notification tone.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            return null;
        }

        int soundID = 0;

        try {
            soundID = context.getResources().getIdentifier(soundName, "raw", context.getApplicationInfo().packageName);
        } catch (Exception e) {
            ComboLog.w("getSound error", e);
        }

        ComboLog.i("soundName " + soundName + " id " + soundID);

        if (soundID != 0) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);
        }

        return null;
    }

    /**
     * 获取推送图片
     *
     * @param context   Context
     * @param iconName 图片文件名
     */
    private static Bitmap getLargeIcon(Context context, String iconName) {
        // Reads the file from the app's assets folder. A missing file throws IOException and gives
        // null, and decodeStream returns null for data it cannot decode, so callers set a large
        // icon only when the bitmap is non-null. The try-with-resources closes the stream in both
        // cases.
        AssetManager assetManager = context.getAssets();
        try (InputStream is = assetManager.open(iconName)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The id is the app label, so renaming the app changes the id and leads to a separate channel
     * being created.
     */
    public static String getChannelId(Context context) {
        return getApplicationName(context);
    }

    public static String getChannelName(Context context) {
        return getApplicationName(context);
    }

    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Removes the one notification posted with this id; if none is showing, nothing changes.
     */
    public static void delNotification(Context context, int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != manager) {
            manager.cancel(notifyId);
        }
    }

    /**
     * Cancels every notification this app has posted, including ones that did not come from this
     * class.
     */
    public static void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != manager) {
            manager.cancelAll();
        }
    }

    /**
     * Both conditions must hold: an app targeting API 25 on an API 28 device takes the legacy
     * path, and so does an app targeting API 28 on an API 25 device.
     */
    private static boolean isTargetAndRunningOreo(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
