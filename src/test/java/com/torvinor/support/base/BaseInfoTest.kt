package com.torvinor.support.base

import android.app.Activity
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

@RunWith(RobolectricTestRunner::class)
class BaseInfoTest : ServerTest() {
    @Test
    fun clientConfigReachesListenersAndIsKeptForTheNextStart() {
        GameServer.clientConfig[Keys.HTTP_KEEP_ALIVE_TIME] = "60"
        var ready: Map<String, Any>? = null
        com.landaren.combo.config.ConfigCenter.prodConfig().registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
            override fun whenReady(config: Map<String, Any>) {
                ready = config
            }

            override fun whenFail(config: Map<String, Any>) {}
        })
        BaseInfo.instance.pullClientConfig(Robolectric.buildActivity(Activity::class.java).get(), "landaren_cn")
        assertTrue(waitFor { !PreferenceTools.getString(app, Keys.COMBO_CLIENT_CONFIG).isNullOrEmpty() })
        assertEquals("landaren_cn", ready!!["biz_key"])
        assertEquals("60", ready!![Keys.HTTP_KEEP_ALIVE_TIME])

        BaseInfo.instance.config = mutableMapOf()
        BaseInfo.instance.init(app)
        assertEquals("60", BaseInfo.instance.config[Keys.HTTP_KEEP_ALIVE_TIME])
    }

    @Test
    fun languageVersionIsReadFromWhereItIsSaved() {
        assertEquals(0, Tools.getSVersion(app, "en"))
        Tools.saveVersion(app, "en", 7)
        assertEquals(7, Tools.getSVersion(app, "en"))
        assertTrue(Tools.getSPath(app, "en").endsWith("/s/data/s/en.json"))
    }
}
