/*
 * Uploads locally queued report events to a report server from a dedicated background thread,
 * repeating every ten seconds while events remain. start queues a REPORT message, and handling it
 * runs report. report reads up to 100 stored rows, decrypts and parses each one, stamps the
 * current device details onto it and passes the batch to reportInternal. reportInternal signs the
 * JSON body with an HMAC-SHA1 Authorization header and posts it synchronously. Only a response
 * with code 0 deletes that many rows, so any other outcome leaves them for the next run.
 */
package com.torvinor.framework.module.report

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.AESUtils
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONException
import org.json.JSONObject

object ReportWorker {


    private const val REPORT = 1

    /**
     * Bound to report-thread's looper, so a REPORT message runs report on that thread rather than
     * on the caller's thread.
     */
    private val sHandler: Handler

    private const val SECRET_KEY = "YOUR_REPORT_SECRET_KEY"

    init {

        // The thread starts the first time the object is touched and is never quit, so it serves
        // every later run.
        val thread = HandlerThread("report-thread")
        thread.start()
        sHandler = object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == REPORT) {
                    report()
                }
            }
        }
    }

    internal fun report() {
        val list = ReportEventDao.queryCountEvents(100)
        // Returning here skips scheduleNext, so an empty table ends the ten-second cycle until
        // start is called again.
        if (list.isEmpty()) {
            return
        }
        val activity = SDKConfig.getInstance().activity
        val deviceId = SDKInfo.deviceId()
        val clientType = SDKInfo.getClientType()
        val deviceName = DeviceUtils.getUserName(activity)
        val deviceModel = DeviceUtils.getDeviceModel()
        val bundleId = activity.applicationInfo.packageName
        val deviceOS = DeviceUtils.getDeviceVersion()
        // Divides by 1024 twice, so a total of 4294967296 becomes 4096.
        val ramCapacity = DeviceUtils.getTotalRamSpace(activity) / 1024 / 1024
        val fingerLogId = DeviceUniqueIdentifier.obtain()
        val deviceSciX = DeviceUtils.getScreenResolutionX(activity)
        val deviceSciY = DeviceUtils.getScreenResolutionY(activity)
        val processorCount = DeviceUtils.getCpuCores()
        val processorType = DeviceUtils.getCpuModel(DeviceUtils.CPU_NAME)
        try {
            val tempList = ArrayList<ReportEntity?>(list.size)
            // A row that fails to decrypt, parse or cast is left out of the upload as a null
            // entry, so it still counts among the rows deleted once the server takes the batch.
            list.forEach {
                try {
                    val entity = GsonUtils.toBean(AESUtils.decrypt(it), ReportEntity::class.java)
                    // A missing upload content makes the row fail
                    val uploadContent = entity?.uploadContent as UploadContent
                    uploadContent.deviceInfo?.also {
                        it.deviceId = deviceId
                        it.plat = clientType.toString()
                        it.deviceName = deviceName
                        it.deviceModel = deviceModel
                        it.bundleId = bundleId
                        it.os = deviceOS
                        it.ramCapacity = ramCapacity
                        it.deviceFp = fingerLogId
                        it.deviceSciX = deviceSciX
                        it.deviceSciY = deviceSciY
                        it.processorCount = processorCount
                        it.processorType = processorType ?: ""
                    }
                    uploadContent.deviceInfo?.channelSubid = SDKInfo.subChannelId()
                    uploadContent.logInfo?.actionId = uploadContent.logInfo!!.actionId
                    tempList.add(entity)
                } catch (e: Exception) {
                    e.printStackTrace()
                    tempList.add(null)
                }
            }
            reportInternal(tempList)
            // The next run is queued once reportInternal returns, whether or not the server
            // accepted the batch. An exception thrown above skips this line and stops the cycle.
            scheduleNext()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun scheduleNext() {
        val msg = Message.obtain()
        msg.what = REPORT
        sHandler.sendMessageDelayed(msg, 10 * 1000L)
    }

    fun start() {
        // Keeps at most one pending REPORT message, so repeated start calls do not stack several
        // delayed runs.
        if (sHandler.hasMessages(REPORT)) {
            return
        }
        scheduleNext()
    }

    private fun reportInternal(reportEntities: List<ReportEntity?>) {
        val enventCount = reportEntities.size

        val params = GsonUtils.toString(reportEntities.filterNotNull())
        val md5 = MD5Utils.toMD5(params)
        val headers = mutableMapOf("cms-signature" to "hmac-sha1", "CONTENT-TYPE" to "application/json; charset=utf-8")
        headers["CONTENT-MD5"] = md5
        headers["DATE"] = (System.currentTimeMillis() / 1000).toString()
        // Builds the string to sign by joining POST, the body MD5, the content type, the DATE
        // seconds and the signature method with newlines, for example
        // "POST\n<md5>\napplication/json; charset=utf-8\n<seconds>\nhmac-sha1".
        val postString = "POST" + "\n" + headers["CONTENT-MD5"] + "\n" + headers["CONTENT-TYPE"] + "\n" + headers["DATE"] + "\n" + headers["cms-signature"]
        headers["Authorization"] = sha1(postString, SECRET_KEY)

        val responseResult = OkhttpHelper.postSync(ReportH.getUrl(), params, headers)
        ComboLog.d("http result:$responseResult")
        // An empty response deletes nothing, so the same rows are read again on the next run.
        if (TextUtils.isEmpty(responseResult)) {
            return
        }
        try {
            val jsonObject = JSONObject(responseResult)
            // getInt throws JSONException when code is missing or not numeric. The catch below
            // swallows it, and the rows are kept.
            val code = jsonObject.getInt("code")
            if (code == 0) {
                reportSucceed(enventCount)
            }
        } catch (e: JSONException) {

        }
    }

    private fun reportSucceed(reportCounts: Int) {
        ReportEventDao.deleteOldestEvents(reportCounts)
    }

    fun init() {

    }

    /**
     * 通过sha1算法获得摘要
     *
     * @param data 源数据
     * @param key  密钥
     */
    private fun sha1(data: String, key: String): String {
        // Logs the exact string being signed, which helps when checking signatures against the
        // server.
        ComboLog.d("sha1 :\n$data")
        try {
            // HMAC-SHA1 yields 20 bytes, returned as 40 lowercase hex characters. If the algorithm
            // or key is rejected, the method returns "" and the request goes out with an empty
            // Authorization header.
            val signingKey = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(signingKey)
            val rawHmac = mac.doFinal(data.toByteArray(Charsets.UTF_8))
            return byte2hex(rawHmac)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 二进制转16进制
     */
    private fun byte2hex(b: ByteArray?): String {
        val sb = StringBuilder()
        var stmp: String
        var n = 0
        while (b != null && n < b.size) {
            // Masking with 0xFF turns a negative byte into 0..255 before formatting, so -1 becomes
            // "ff" rather than a sign-extended value.
            stmp = Integer.toHexString(b[n].toInt() and 0XFF)
            // Pads single-digit values, so the byte 10 gives "0a" and every byte takes exactly two
            // characters. A null array yields "".
            if (stmp.length == 1) sb.append('0')
            sb.append(stmp)
            n++
        }
        return sb.toString().lowercase()
    }
}
