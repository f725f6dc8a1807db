/*
 * Stand-in for the push vendor's message receiver base (part of the push service's Android
 * client, not rebuilt): it turns the push service's broadcast (see JPushInterface) into the hooks
 * the app's receiver overrides.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import java.util.Arrays;
import java.util.HashSet;

public class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The JPush client also calls onRegister, onConnected, onCommandResult and
        // onMobileNumberOperatorResult. This stub's onReceive never calls them, and it dispatches
        // only the tag, check and alias results and the notification events named by the kind
        // extra.
        String kind = String.valueOf(intent.getStringExtra("kind"));
        if (kind.equals("tags") || kind.equals("check") || kind.equals("alias")) {
            String[] tags = intent.getStringArrayExtra("tags");
            JPushMessage result = new JPushMessage(intent.getIntExtra("sequence", -1), new HashSet<>(Arrays.asList(tags == null ? new String[0] : tags)),
                    intent.getStringExtra("alias"), intent.getBooleanExtra("check", false), intent.getIntExtra("error", 0));
            if (kind.equals("tags")) onTagOperatorResult(context, result);
            else if (kind.equals("check")) onCheckTagOperatorResult(context, result);
            else onAliasOperatorResult(context, result);
            return;
        }
        NotificationMessage message = new NotificationMessage();
        message.notificationId = intent.getIntExtra("id", 0);
        message.notificationTitle = intent.getStringExtra("title");
        message.notificationContent = intent.getStringExtra("content");
        message.notificationExtras = intent.getStringExtra("extras");
        if (kind.equals("arrived")) onNotifyMessageArrived(context, message);
        else if (kind.equals("opened")) onNotifyMessageOpened(context, message);
        else if (kind.equals("dismissed")) onNotifyMessageDismiss(context, message);
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }
}
