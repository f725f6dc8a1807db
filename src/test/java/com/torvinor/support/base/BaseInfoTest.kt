/*
 * Checks two server round trips of BaseInfo, with the local GameServer that ServerTest starts
 * before each test. In the first test, a client config pulled from the server reaches a callback
 * registered on the combo prod config and is saved in preferences, and a later init reads it back
 * from there. In the second, a language file is fetched once, and a second setLanguage for the
 * same version is answered from the kept file without another fetch.
 */
package com.torvinor.support.base

import android.app.Activity
import android.os.Looper
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.config.ComboProdConfig
import com.torvinor.support.constants.Keys
import com.torvinor.support.ServerTest
import com.torvinor.support.waitFor
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseInfoTest : ServerTest() {
    @Test
    fun clientConfigReachesListenersAndIsKeptForTheNextStart() {
        // Set on the server before the pull, so "60" in the callback and after init can only come
        // from this answer.
        GameServer.clientConfig[Keys.HTTP_KEEP_ALIVE_TIME] = "60"
        var ready: Map<String, Any>? = null
        com.landaren.combo.config.ConfigCenter.prodConfig().registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
            override fun whenReady(config: Map<String, Any>) {
                ready = config
            }

            override fun whenFail(config: Map<String, Any>) {}
        })
        BaseInfo.instance.pullClientConfig(Robolectric.buildActivity(Activity::class.java).get(), "landaren_cn")
        // The saved preference marks the end of the pull; the callback must have run by then, or
        // ready!! throws.
        assertTrue(waitFor { !PreferenceTools.getString(app, Keys.COMBO_CLIENT_CONFIG).isNullOrEmpty() })
        assertEquals("landaren_cn", ready!!["biz_key"])
        assertEquals("60", ready!![Keys.HTTP_KEEP_ALIVE_TIME])

        // Emptying the in-memory config makes init reload it, so "60" here comes from the
        // preference written by the pull.
        BaseInfo.instance.config = mutableMapOf()
        BaseInfo.instance.init(app)
        assertEquals("60", BaseInfo.instance.config[Keys.HTTP_KEEP_ALIVE_TIME])
    }

    @Test
    fun languageFileIsFetchedOnceForEachVersion() {
        val updates = mutableListOf<Map<String, String>?>()
        // Counts updates carrying the server's English string, so one counter covers the fetch and
        // every later delivery.
        val fetched = { updates.count { it?.get("login_again") == "Log in again" } }
        BaseInfo.instance.setLanguage("en", 4, false) { _, strings -> updates += strings }
        assertTrue(waitFor { fetched() == 1 })
        assertEquals("Log in again", BaseInfo.instance.getString("login_again"))

        // Now the kept file is given at once, and its version matches the server's, so it is not
        // fetched again.
        BaseInfo.instance.setLanguage("en", 4, false) { _, strings -> updates += strings }
        assertEquals(2, fetched())
        // The sleeps and idles give a background version check time to post a third delivery,
        // which the count must not show.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, fetched())
    }
}
