/*
 * Checks ConfigCenter and the H headers and domains without a server. The start repeats
 * ServerTest's init order but sets no env, so each test picks its own. Switching env takes two
 * calls: ConfigCenter.setEnv picks the runtime config, and SdkNetConfig.setEnv makes H re-read its
 * domains; the tests read domains only after both. Unknown envs and game bizzes fall back instead
 * of failing. A missing env asset fails the init, and a bad RuntimeConfig fails on construction or
 * when a field is read, depending on the fault.
 */
package com.torvinor.support.config

import android.content.ContextWrapper
import android.content.res.AssetManager
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.SdkNetConfig
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class ConfigCenterTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        ConfigCenter.init(app)
        BaseInfo.instance.init(app)
        SDKInfo.initSDKInfo(app)
        DeviceUniqueIdentifier.init(app)
    }

    /**
     * The order base, cdn, config center, language matches the lists expected below.
     */
    private fun domains() = listOf(H.base, H.cdnBase, H.cdnConfigCenterBase, H.languageBase)

    @Test
    fun switchingEnvReReadsEveryDomain() {
        SdkNetConfig.setEnv("0")
        val port = "http://127.0.0.1:28417/"
        // In env 0 every domain is the local port; only the language domain adds a path after it.
        assertEquals(listOf(port, port, port, port + "admin/mi18n/plat_oversea/m202003049/"), domains())

        ConfigCenter.setEnv(1)
        SdkNetConfig.setEnv("1")
        // Env 1 puts each domain under its own dev/ path, e.g. base becomes port + "dev/api/", and
        // the language path keeps its suffix under dev/lang/.
        assertEquals(listOf(port + "dev/api/", port + "dev/cdn/", port + "dev/config/",
            port + "dev/lang/admin/mi18n/plat_oversea/m202003049/"), domains())
        assertTrue(SdkNetConfig.isDev())

        // The oversea biz in env 0 moves base under os/ and sets isOversea; appId 5 is what
        // SDKInfo gives for that env and biz pair.
        ConfigCenter.setEnv(0, "landaren_global")
        SdkNetConfig.setEnv("0")
        assertEquals(port + "os/", H.base)
        assertTrue(SdkNetConfig.isOversea)
        assertEquals(5, SDKInfo.envInfoByEnvAndGameBiz(0, "landaren_global").appId)
    }

    @Test
    fun headersCarryDeviceGameAndChannel() {
        SdkNetConfig.setEnv("0")
        val headers = H.getHeader()
        assertEquals(DeviceUtils.getDeviceID(app), headers["x-rpc-device_id"])
        assertEquals("landaren_cn", headers["x-rpc-game_biz"])
        assertEquals("1", headers["x-rpc-channel_id"])
        assertEquals("2", headers["x-rpc-client_type"])
        // Needs DeviceUniqueIdentifier.init from start; the header must equal what obtain() gives.
        assertEquals(DeviceUniqueIdentifier.obtain(), headers["x-rpc-device_fp"])
        assertEquals("landaren", SDKInfo.game())

        // What the game sets wins over what the config and the device give.
        SDKInfo.callerInfo.deviceId = "game device"
        val withExt = H.getHeader(mapOf("x-rpc-language" to "en"))
        // The space of "game device" comes back as '+' in the header.
        assertEquals("game+device", withExt["x-rpc-device_id"])
        assertEquals("en", withExt["x-rpc-language"])
        // The extra map applies to that call only; the shared header keeps the config's language.
        assertEquals("zh-cn", H.header["x-rpc-language"])
        // callerInfo is shared across tests, so the game's device id is cleared again.
        SDKInfo.callerInfo.deviceId = ""
    }

    @Test
    fun unknownEnvFallsBackToTheFirstWithAToast() {
        // 42 is not a configured env, so the first config (env 0) is used and the toast text names
        // the missing env.
        ConfigCenter.setEnv(42)
        assertEquals(0, ConfigCenter.currentConfig().env)
        assertEquals("cannot find env: 42 in runtime configurations.", ShadowToast.getTextOfLatestToast())
        // An unknown biz in env 1 falls back to "landaren_cn", which is not oversea.
        ConfigCenter.setEnv(1, "no_such_biz")
        assertEquals("landaren_cn", ConfigCenter.currentConfig().gameBiz)
        assertFalse(ConfigCenter.currentConfig().isOversea())
    }

    @Test(expected = FileNotFoundException::class)
    fun missingEnvAssetStopsTheStart() {
        // A plain AssetManager built by reflection holds no assets, so reading the env file in
        // init throws FileNotFoundException.
        val noAssets = AssetManager::class.java.getConstructor().newInstance()
        ConfigCenter.init(object : ContextWrapper(app) {
            override fun getAssets() = noAssets
        })
    }

    @Test
    fun badRuntimeConfigThrowsWhereItIsRead() {
        // An empty extension value reads as null.
        assertEquals(null, RuntimeConfig("{\"ext\":{\"channel_id\":\"\"}}").extensionValue("channel_id"))
        // "{}" constructs without error; the fault shows only when game() is read, as a
        // NullPointerException.
        assertTrue(runCatching { RuntimeConfig("{}").game() }.exceptionOrNull() is NullPointerException)
        // Text that is not JSON fails at once, in the constructor.
        assertTrue(runCatching { RuntimeConfig("not json") }.exceptionOrNull() is org.json.JSONException)
    }
}
