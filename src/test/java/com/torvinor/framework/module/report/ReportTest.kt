/*
 * Tests the report path against the local game server. report_set_info fills the base info, and
 * report_report_event stores each event encrypted as one row. A poll on the report thread sends
 * stored rows in one signed upload and deletes them. Before each test the store field is emptied
 * by reflection and reopened, the info the game set is reset, and the activity is built, so each
 * test sees only its own rows. The tests cover the 100-row batch, keeping rows when the server is
 * down, dropping unreadable rows and refusing events without info or with bad params.
 */
package com.torvinor.framework.module.report

import android.os.Looper
import com.landaRen.GetMobileInfo.MainActivity
import com.landaren.combo.framework.ComboInternal
import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.support.ServerTest
import com.torvinor.support.base.utils.AESUtils
import com.torvinor.support.waitFor
import gameserver.GameServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReportTest : ServerTest() {

    /** The process-wide store, which would still hold an earlier test's database. */
    private val store = ReportEventDao::class.java.getDeclaredField("db").apply { isAccessible = true }

    /**
     * The app's start; the store of this run is opened afresh and what the game set is forgotten.
     */
    @Before
    fun start() {
        // The receiver is null because db is a static field; clearing it lets init open this run's
        // store instead of keeping the last test's.
        store.set(null, null)
        ReportEventDao.init(app)
        // Resets the id and name the game set, so each test starts as if report_set_info had not
        // run.
        ReportHandler.instance.baseInfo.applicationId = -1
        ReportHandler.instance.baseInfo.applicationName = ""
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun forgetTheStore() = store.set(null, null)

    /**
     * Uses callback id -1 for every call; these tests read only the store and the server, not
     * answers to the game.
     */
    private fun invoke(name: String, params: String?) = ComboInternal.invoke(name, params, -1)

    /**
     * A valid event: event_id becomes log_info.action_id and event_name becomes action_name, so
     * event(3) is stored with id 3 and name "event 3".
     */
    private fun event(id: Int) = "{\"event_id\":$id,\"event_name\":\"event $id\",\"c_body\":\"body $id\",\"level\":\"5\"}"

    /** Lets ReportWorker's next poll (10 s later) run to its end. */
    private fun nextPoll() {
        // Advances the main clock 10 s so the scheduled poll fires, then runs the report thread's
        // looper so the upload and deletion finish before the asserts; single() fails unless
        // exactly one thread has that name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        shadowOf(ShadowLooper.getAllLoopers().single { it.thread.name == "report-thread" }).idle()
    }

    private fun uploads() = GameServer.receivedOn(ReportH.UPLOAD_PATH)

    @Test
    fun eventsAreStoredThenUploadedThenRemoved() {
        invoke("report_set_info", "{\"applicationId\":7,\"applicationName\":\"game\",\"uid\":\"u1\",\"region\":\"cn\",\"client_version\":\"1.2\"}")
        invoke("report_report_event", event(3))
        // Storing does not finish within invoke, so the count is polled until it reaches 1.
        assertTrue(waitFor { ReportEventDao.count() == 1 })
        val row = ReportEventDao.queryCountEvents(1).single()
        // Rows are stored encrypted; decrypting gives the whole record, already holding
        // application_id from report_set_info.
        val stored = JSONObject(AESUtils.decrypt(row))
        assertEquals(7, stored.getInt("application_id"))
        assertEquals(3, stored.getJSONObject("upload_content").getJSONObject("log_info").getInt("action_id"))

        nextPoll()
        assertEquals(0, ReportEventDao.count())
        val upload = uploads().single()
        val sent = JSONArray(upload.body).getJSONObject(0)
        // The uploaded record is the stored one, shown by the same msg_id, with user, version and
        // device info filled in.
        assertEquals(stored.getString("msg_id"), sent.getString("msg_id"))
        assertEquals("game", sent.getString("application_name"))
        val content = sent.getJSONObject("upload_content")
        assertEquals("u1", content.getJSONObject("user_info").getString("uid"))
        assertEquals("1.2", content.getJSONObject("version_info").getString("client_version"))
        assertEquals("event 3", content.getJSONObject("log_info").getString("action_name"))
        assertTrue(content.getJSONObject("device_info").getInt("processor_count") > 0)
        assertEquals("hmac-sha1", upload.headers["cms-signature"])
    }

    @Test
    fun aPollUploadsAtMostAHundredEvents() {
        invoke("report_set_info", "{\"applicationId\":7,\"applicationName\":\"game\"}")
        // 101 events, one more than a single poll sends.
        for (id in 1..101) invoke("report_report_event", event(id))
        assertTrue(waitFor { ReportEventDao.count() == 101 })

        nextPoll()
        // The first poll sends 100 and leaves one row; the second sends event 101 alone.
        assertEquals(1, ReportEventDao.count())
        assertEquals(100, JSONArray(uploads().single().body).length())
        nextPoll()
        assertEquals(0, ReportEventDao.count())
        val last = JSONArray(uploads().last().body)
        assertEquals(1, last.length())
        assertEquals(101, last.getJSONObject(0).getJSONObject("upload_content").getJSONObject("log_info").getInt("action_id"))
    }

    @Test
    fun aFailedUploadKeepsTheEventsForTheNextPoll() {
        invoke("report_set_info", "{\"applicationId\":7,\"applicationName\":\"game\"}")
        invoke("report_report_event", event(1))
        assertTrue(waitFor { ReportEventDao.count() == 1 })
        // With the server stopped the upload fails, so the row must stay for the next poll.
        GameServer.stop()
        nextPoll()
        assertEquals(1, ReportEventDao.count())

        GameServer.start()
        nextPoll()
        assertEquals(0, ReportEventDao.count())
        // The server records only the second, successful upload.
        assertEquals(1, uploads().size)
    }

    @Test
    fun aRowThatCannotBeReadIsDroppedAndTheOthersAreUploaded() {
        invoke("report_set_info", "{\"applicationId\":7,\"applicationName\":\"game\"}")
        // A plain row the decryption cannot read; the poll drops it and still uploads the readable
        // one.
        ReportEventDao.insert("kept by another build")
        invoke("report_report_event", event(2))
        assertTrue(waitFor { ReportEventDao.count() == 2 })

        nextPoll()
        assertEquals(0, ReportEventDao.count())
        val sent = JSONArray(uploads().single().body)
        assertEquals(1, sent.length())
        assertEquals(2, sent.getJSONObject(0).getJSONObject("upload_content").getJSONObject("log_info").getInt("action_id"))
    }

    @Test
    fun eventsWithoutTheInfoOrWithBadParamsAreNotStored() {
        // Refused because no info has been set yet.
        invoke("report_report_event", event(1))
        invoke("report_set_info", "{\"applicationId\":7,\"applicationName\":\"game\"}")
        // A later set_info with an empty name leaves "game" in place, as the stored record shows
        // below.
        invoke("report_set_info", "{\"applicationName\":\"\",\"uid\":\"u2\"}")
        // These four calls, missing fields, non-JSON and empty params, are all refused, so only
        // event(3) is stored.
        invoke("report_report_event", "{\"event_name\":\"no id\"}")
        invoke("report_report_event", "{\"event_id\":2}")
        invoke("report_report_event", "not json")
        invoke("report_report_event", "")
        invoke("report_report_event", event(3))
        assertTrue(waitFor { ReportEventDao.count() == 1 })
        val stored = JSONObject(AESUtils.decrypt(ReportEventDao.queryCountEvents(10).single()))
        assertEquals("game", stored.getString("application_name"))
        assertEquals(3, stored.getJSONObject("upload_content").getJSONObject("log_info").getInt("action_id"))
    }
}
