/*
 * Tests the HTTPDNS module against the test server. Before each test, start runs the server and
 * the main activity, clears the request log and drops any server the game set. configure turns
 * HTTPDNS on with a given cache time through the client config, then loads the module's dns.
 * Lookups are compared with the machine's own IPv4 addresses for localhost, and dnsRequests shows
 * how many lookups reached the server, which tells a cached answer from a fetched one. stop
 * removes both config keys so the next test starts without them.
 */
package com.landaren.combo.dns

import com.landaRen.GetMobileInfo.MainActivity
import com.landaRen.support.utils.MD5Utils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IDns
import com.landaren.combo.interf.IDnsModuleInternal
import com.torvinor.support.constants.Keys
import com.torvinor.support.waitFor
import gameserver.GameServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.Inet4Address
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class CNDnsModuleTest {
    /**
     * A getter, so each read sees every request received so far.
     */
    private val dnsRequests get() = GameServer.receivedOn("/sign_d")

    /** The addresses this machine gives localhost, as the stand-in answers them. */
    private val localhost = InetAddress.getAllByName("localhost").filterIsInstance<Inet4Address>()

    @Before
    fun start() {
        GameServer.start()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Cleared after the activity starts, so its requests are not counted; the next call then
        // sets no server, and index -1 means no answer goes to the game.
        GameServer.received.clear()
        // The game's test server stays set in the module: forget it.
        ComboInternal.invoke("dns_httpdns_ip", null, -1)
    }

    @After
    fun stop() {
        GameServer.clientConfig.remove("httpdns_enable")
        GameServer.clientConfig.remove("httpdns_cache_expire_time")
        GameServer.stop()
    }

    /** The game sets the env, the client config arrives with these values; returns the dns now built. */
    private fun configure(ttl: String): IDns {
        GameServer.clientConfig["httpdns_enable"] = "true"
        GameServer.clientConfig["httpdns_cache_expire_time"] = ttl
        // Setting the env makes the SDK pull the client config; the wait ends once the saved
        // config holds this ttl, so the module loaded next reads these values.
        ComboInternal.invoke("all_set_env", "0", -1)
        assertTrue(waitFor {
            PreferenceTools.getString(RuntimeEnvironment.getApplication(), Keys.COMBO_CLIENT_CONFIG).orEmpty().contains("\"httpdns_cache_expire_time\":\"$ttl\"")
        })
        return (ModulesManager.loadModule("dns") as IDnsModuleInternal).getInstance()!!
    }

    /** The HTTPDNS server of env 0, asked for host. */
    private fun serverUrl(host: String) = String.format(ConfigCenter.currentConfig().url("httpDnsURL"), 0, host, "0", "")

    @Test
    fun theGamesHttpDnsServerAnswersLookups() {
        // This server URL always asks about localhost, so game.example resolves to localhost's
        // addresses and the request's host query is localhost.
        ComboInternal.invoke("dns_httpdns_ip", serverUrl("localhost"), 1)
        val dns = configure("60")

        assertEquals(localhost, dns.lookup("game.example", true))
        assertEquals("localhost", dnsRequests.single().query["host"])
    }

    @Test
    fun answersAreKeptInMemoryAndInTheDatabaseUntilTheyExpire() {
        val dns = configure("3")
        assertEquals(localhost, dns.lookup("localhost", false))
        val request = dnsRequests.single().query
        // Each request is signed: s is the MD5 of the host, the key and t, joined by dashes.
        assertEquals(MD5Utils.toMD5("localhost-YOUR_SIGN_KEY-${request["t"]}"), request["s"])

        // The same instance answers from memory, a new one from the database.
        assertEquals(localhost, dns.lookup("localhost", false))
        // A fresh instance answers from the database, so the count stays at 1.
        assertEquals(localhost, CNDnsModule.buildInstance(RuntimeEnvironment.getApplication()).lookup("localhost", false))
        assertEquals(1, dnsRequests.size)

        // 3100 ms passes the 3-second expiry, so the next lookup goes to the server again and the
        // count goes from 1 to 2.
        Thread.sleep(3100)
        assertEquals(localhost, dns.lookup("localhost", false))
        assertEquals(2, dnsRequests.size)
    }

    @Test
    fun aFailedLookupAnswersNothingAndIsNotKept() {
        // The server knows no such request (404), then it is down.
        ComboInternal.invoke("dns_httpdns_ip", serverUrl("").substringBefore('?'), 1)
        val dns = configure("60")
        // Neither failure is cached, so both lookups reach the server.
        assertEquals(listOf<InetAddress>(), dns.lookup("localhost", true))
        assertEquals(listOf<InetAddress>(), dns.lookup("localhost", true))
        assertEquals(2, dnsRequests.size)

        GameServer.stop()
        // A server that is down also gives an empty list, not an exception.
        assertEquals(listOf<InetAddress>(), dns.lookup("localhost", true))
    }

    @Test
    fun configAnswerShowsTheClientConfig() {
        configure("30.9")
        val answer = JSONObject(ComboInternal.invokeReturn("dns_get_httpdns_config", null))
        assertEquals(true, answer.getBoolean("httpdns_enable"))
        // The 30.9 that was sent reads back as 30 as an int.
        assertEquals(30, answer.getInt("httpdns_cache_expire_time"))
        assertEquals("cn", answer.getString("httpdns_env"))

        // A value that is no number keeps the last one.
        configure("soon")
        // "soon" is no number, so 30 is kept.
        assertEquals(30, JSONObject(ComboInternal.invokeReturn("dns_get_httpdns_config", null)).getInt("httpdns_cache_expire_time"))
    }
}
