/*
 * Receives JPush callbacks. Opened notifications are reported through InvokeNotify and then bring
 * the app's launcher activity forward. Tag operation results are matched back to pending requests
 * in JPushPush.tagQueue by sequence number, and each matched request is answered once and then
 * removed from the queue. The remaining callbacks mostly just log.
 */
package com.torvinor.module.push

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.impl.JPushPush
import com.landaren.combo.framework.InvokeNotify
import org.json.JSONException
import org.json.JSONObject

class JPushReceiver : JPushMessageReceiver() {

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        ComboLog.i("[onNotifyMessageOpened] $message")

        // These defaults apply when the extras are empty or not valid JSON: an empty ext, reported
        // as a remote push.
        var ext = ""
        var localTag = false

        // The extras are a JSON string from which the ext string and the local_tag flag are read;
        // missing keys give "" and false.
        if (!TextUtils.isEmpty(message?.notificationExtras)) {

            try {
                val jsonObject = JSONObject(message?.notificationExtras)
                ext = jsonObject.optString("mihoyo_ext")
                localTag = jsonObject.optBoolean("local_tag")
            } catch (e: JSONException) {
                ComboLog.w("onNotifyMessageOpened parse json failed ,maybe the ext key is not mihoyo_ext", e)
            }
        }

        val paramsPair = arrayOf(
            "title" to message?.notificationTitle,
            "content" to message?.notificationContent,
            "ext" to ext
        )

        // local_tag picks the event name; both events carry the same title, content and ext pairs.
        if (localTag) {
            InvokeNotify.notify("receive_local_push", *paramsPair)
        } else {
            InvokeNotify.notify("receive_remote_push", *paramsPair)
        }

        // The app badge is reset to 0 both here, when a notification is opened, and when one is
        // dismissed.
        JPushInterface.setBadgeNumber(context, 0)

        //启动App的默认入口
        startMainActivity(context)
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        ComboLog.d("[onNotifyMessageArrived] ${message!!}")
    }

    override fun onNotifyMessageDismiss(context: Context?, message: NotificationMessage?) {
        ComboLog.d("[onNotifyMessageDismiss] ${message!!}")
        JPushInterface.setBadgeNumber(context, 0)
    }

    override fun onRegister(context: Context?, registrationId: String?) {
        ComboLog.d("[onRegister] ${registrationId!!}")
    }

    override fun onConnected(context: Context?, isConnected: Boolean) {
        ComboLog.d("[onConnected] $isConnected")
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage)
        ComboLog.d("[onAliasOperatorResult] -> $jPushMessage")
    }

    override fun onCommandResult(context: Context?, cmdMessage: CmdMessage?) {
        ComboLog.d("[onCommandResult] $cmdMessage")
        if (null == cmdMessage) {
            return
        }
        // Only command 10000 with a non-null extra bundle is handled. It reads the vendor token
        // and maps the numeric platform code to a readable name for the log; unlisted codes, such
        // as 7, are logged as unknown.
        if (cmdMessage.cmd == 10000 && null != cmdMessage.extra) {
            val platformToken = cmdMessage.extra.getString("token")
            val platformName = when (cmdMessage.extra.getInt("platform")) {
                1 -> "小米"
                2 -> "华为"
                3 -> "魅族"
                4 -> "OPPO"
                5 -> "VIVO"
                6 -> "ASUS"
                8 -> "FCM"
                else -> "unknown"
            }
            ComboLog.d("获取到 $platformName 的token:$platformToken")
        }
    }

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onTagOperatorResult(context, jPushMessage)
        // Results whose sequence is not in tagQueue are ignored, as are entries whose value is
        // null.
        if (JPushPush.tagQueue.containsKey(jPushMessage?.sequence)) {
            val request = JPushPush.tagQueue[jPushMessage?.sequence]
            if (null != request) {
                // A failed operation answers -201 with the push service's error code. clean_tags
                // answers with "clear_tags success" and no tags list. Other operations also return
                // the current tags.
                if (jPushMessage?.errorCode != 0) {
                    request.callback(-201, "${request.invokeName()} failed, error ${jPushMessage?.errorCode}")
                } else if (request.invokeName() == "clean_tags") {
                    request.callbackSuccess("clear_tags success")
                } else {
                    request.callbackSuccess("${request.invokeName()} success", "tags" to jPushMessage?.tags)

                }
                // Removing the entry keeps a sequence from being answered twice.
                JPushPush.tagQueue.remove(jPushMessage?.sequence)
            }
        }

    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onCheckTagOperatorResult(context, jPushMessage)
        // The lookup has no containsKey check; a sequence that is not queued gives null, and
        // nothing happens.
        val request = JPushPush.tagQueue[jPushMessage?.sequence]
        if (null != request) {
            var code = 0
            var msg = ""
            // A true check result answers code 0 with the message meaning it exists; false or null
            // answers -201 with the message meaning it does not exist.
            if (jPushMessage?.tagCheckStateResult == true) {
                msg = "存在"
            } else {
                code = -201
                msg = "不存在"
            }

            request.callback(code, msg)
            JPushPush.tagQueue.remove(jPushMessage?.sequence)
        }
    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }


    /**
     * Starts the activity that PushUtils reports as the launcher. NEW_TASK is needed because the
     * receiver's context is not an activity. CLEAR_TOP with SINGLE_TOP brings an existing instance
     * to the front and delivers the intent through onNewIntent instead of creating a new one. With
     * a null context, nothing is started.
     */
    private fun startMainActivity(context: Context?) {
        val launcher = PushUtils.getLauncherActivity(context)
        val mainActivityIntent = Intent(context, launcher)
        mainActivityIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        context?.startActivity(mainActivityIntent)
    }
}
