/*
 * Checks telemetry upload against the local GameServer. Reports made through ComboDataReportUtils
 * before KibanaDataReport starts are expected at the server's upload path once it starts, with
 * blacklisted functions left out and the device and game identity in the headers. A call through
 * OfficialReportInterceptor that gets a 404 is expected to come out as an alarm event.
 * uploadedEvents flattens the "events" array of every request received on the upload path.
 */
package com.torvinor.support.base

import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.torvinor.support.config.ConfigCenter
import com.torvinor.support.constants.KibanaAlarmCode
import com.torvinor.support.constants.Keys
import com.torvinor.support.ServerTest
import com.torvinor.support.waitFor
import gameserver.GameServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KibanaDataReportTest : ServerTest() {
    /** The events the telemetry server received, once one of them matches. */
    private fun uploadedEvents(match: (JSONObject) -> Boolean): List<JSONObject> {
        // A lambda rather than a value, so each call re-reads the server's received requests and
        // sees uploads that came in later.
        val events = {
            GameServer.receivedOn(KibanaDataReport.UPLOAD_PATH).flatMap { request ->
                val events = JSONObject(request.body).getJSONArray("events")
                (0 until events.length()).map { events.getJSONObject(it) }
            }
        }
        // The result is ignored: after five seconds without a match it returns what did arrive,
        // and the asserts that follow fail instead.
        waitFor { events().any(match) }
        return events()
    }

    @Test
    fun reportsArePostedWithTheIdentityOnceStarted() {
        // Set before the reports and the start, so the "login_pay" report must be missing from the
        // upload, as checked below.
        ComboDataReportUtils.setConfig(mapOf(Keys.REPORT_BLACK_LIST to mapOf("key" to listOf("login_pay"))))
        ComboDataReportUtils.report(ComboDataReportUtils.ACTION_INVOKE, "login_pay", "{}")
        ComboDataReportUtils.report(ComboDataReportUtils.ACTION_INVOKE, "login_login", "{\"a\":1}")
        // Both reports come before start, so they must be held and posted once the reporter
        // starts.
        KibanaDataReport.instance.start()

        val events = uploadedEvents { it.optString("function") == "login_login" }
        assertEquals(listOf<Any>(), events.filter { it.optString("function") == "login_pay" })
        // single also checks that "login_login" was uploaded once across all requests, not once
        // per retry.
        val event = events.single { it.optString("function") == "login_login" }
        assertEquals("login_login", event.getString("function"))
        assertEquals("{\"a\":1}", event.getString("parameters"))
        assertEquals("report", event.getString("type"))
        // The headers of the last request carrying the event; env 0 from ServerTest gives the game
        // biz "landaren_cn".
        val headers = GameServer.receivedOn(KibanaDataReport.UPLOAD_PATH).last { it.body.contains("login_login") }.headers
        assertEquals("landaren_cn", headers["x-rpc-game_biz"])
        assertEquals(SDKInfo.deviceId(), headers["x-rpc-device_id"])
    }

    @Test
    fun failedCallRaisesAnAlarm() {
        KibanaDataReport.getInstance().start()
        val client = OkHttpClient.Builder().addInterceptor(OfficialReportInterceptor()).build()
        // Only the interceptor's report matters, so the 404 response is just closed; the domain is
        // env 0's, on the local server.
        client.newCall(Request.Builder().url(ConfigCenter.currentConfig().apiSDKDomain + "no/such/path").build()).execute().close()

        val alarm = uploadedEvents { it.optString("network_url").endsWith("no/such/path") }
            .single { it.optString("network_url").endsWith("no/such/path") }
        assertEquals("alarm", alarm.getString("type"))
        assertEquals("404", alarm.getString("network_status_code"))
        assertEquals("network", alarm.getString("module"))
        assertEquals(KibanaAlarmCode.CODE_NET_EXCEPTION.code, alarm.getInt("alarm_code"))
    }
}
