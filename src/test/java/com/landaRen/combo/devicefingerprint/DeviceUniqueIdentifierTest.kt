/*
 * Tests the device fingerprint fetch that gameInit starts. The first fetch's body is read back
 * from the test server. The fingerprint kept from that fetch must be sent again with the same seed
 * on the next fetch, and as the x-rpc-device_fp header of the client config request. A fetch that
 * fails must leave the kept value as it was. fetches keeps only requests whose body holds this
 * device id.
 */
package com.landaren.combo.devicefingerprint

import android.app.Activity
import android.os.Looper
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.ServerTest
import com.torvinor.support.waitFor
import gameserver.GameServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceUniqueIdentifierTest : ServerTest() {
    /** This device's fetches, in the order the server received them. */
    private fun fetches() = GameServer.receivedOn("/device-fp/api/getFp").filter { it.body.contains(SDKInfo.deviceId()) }

    @Test
    fun fingerprintFetchedAtGameInitTravelsInLaterRequests() {
        // Before any gameInit nothing is kept.
        assertEquals("", DeviceUniqueIdentifier.obtain())
        BaseInfo.instance.gameInit()
        assertTrue(waitFor { DeviceUniqueIdentifier.obtain().isNotEmpty() })

        // single fails if gameInit fetched more than once.
        val body = JSONObject(fetches().single().body)
        assertEquals(SDKInfo.deviceId(), body.getString("device_id"))
        assertEquals("landaren_cn", body.getString("app_name"))
        assertEquals("2", body.getString("platform"))
        // The kept fingerprint is checked to be 13 characters long.
        assertEquals(13, DeviceUniqueIdentifier.obtain().length)

        // The next fetch sends the kept fingerprint and the same seed, and gets the same answer.
        val fp = DeviceUniqueIdentifier.obtain()
        BaseInfo.instance.gameInit()
        assertTrue(waitFor { fetches().size == 2 })
        val again = JSONObject(fetches()[1].body)
        assertEquals(fp, again.getString("device_fp"))
        assertEquals(body.getString("seed_id"), again.getString("seed_id"))

        BaseInfo.instance.pullClientConfig(Robolectric.buildActivity(Activity::class.java).get(), SDKInfo.gameBiz())
        // A lambda, so each call re-reads the server log while waitFor polls.
        val configRequests = { GameServer.receivedOn("/combo/box/api/config/sdk/combo").filter { it.headers["x-rpc-device_id"] == SDKInfo.deviceId() } }
        assertTrue(waitFor { configRequests().isNotEmpty() })
        assertEquals(fp, configRequests()[0].headers["x-rpc-device_fp"])
    }

    @Test
    fun failedFetchKeepsTheFingerprintKeptBefore() {
        BaseInfo.instance.gameInit()
        assertTrue(waitFor { DeviceUniqueIdentifier.obtain().isNotEmpty() })
        val fp = DeviceUniqueIdentifier.obtain()

        // With the server stopped, this fetch fails; the sleep and the looper idle let the failure
        // run to its end before the compare.
        GameServer.stop()
        BaseInfo.instance.gameInit()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(fp, DeviceUniqueIdentifier.obtain())
    }
}
