/*
 * Robolectric tests send share_share calls through ComboInternal and check both the intent started
 * at the platform app's package and the answer that reaches the game. For platforms 1 to 11, the
 * answer comes only after Platform.onPlatformResult reports the outcome. Community platforms 12 to
 * 14, missing apps, bad params and denied permissions answer at once. install adds packages to the
 * shadow package manager, sent() skips other started activities to reach the first send intent,
 * and gameAnswers reads what the game was told. Storage permissions are granted up front in every
 * test except the permission test, which runs the request itself.
 */
package com.torvinor.module.share

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import cn.sharesdk.framework.Platform
import com.landaRen.GetMobileInfo.MainActivity
import com.landaren.combo.framework.ComboInternal
import com.torvinor.module.share.wxapi.WXEntryActivity
import com.torvinor.support.gameAnswers
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import kotlin.random.Random
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ShareModuleTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var index = 0
    /**
     * Kept so the permission test can read the request raised on it and deliver the result.
     */
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ComboInternal.invoke("all_game_init", null, -1)
        // Clears what setup sent, so each gameAnswers().single() sees only the test's own answers.
        UnityPlayer.sentMessages.clear()
    }

    /**
     * Registers bare PackageInfo entries with only a package name; for the share module, that is
     * enough to count the app as installed.
     */
    private fun install(vararg packages: String) =
        packages.forEach { shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = it }) }

    /**
     * Pre-increments, so each share carries a distinct index starting at 1.
     */
    private fun share(params: String) = ComboInternal.invoke("share_share", params, ++index)

    /** The next share intent started, past the host's permission screens. */
    private fun sent(): Intent = generateSequence { shadowOf(app).nextStartedActivity }
        .first { it.action == Intent.ACTION_SEND || it.action == Intent.ACTION_SEND_MULTIPLE }

    @Test
    fun shareGoesToThePlatformAppAndItsAnswerReachesTheGame() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        install("com.tencent.mm")
        // Platform 3 with type 3 goes to com.tencent.mm; the text is the content and the url
        // joined by a newline, and shareType is SHARE_WEBPAGE.
        share("""{"platform":3,"type":3,"title":"Come","content":"Play with me","url":"https://example.com/r"}""")
        val intent = sent()
        assertEquals("com.tencent.mm", intent.`package`)
        assertEquals("Come", intent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Play with me\nhttps://example.com/r", intent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(Platform.SHARE_WEBPAGE, intent.getIntExtra("shareType", 0))
        // Nothing is answered until the platform reports back.
        assertTrue(gameAnswers().isEmpty())

        // RESULT_OK gives ret 0, and data echoes the platform and type numbers.
        Platform.onPlatformResult(Activity.RESULT_OK)
        val answer = gameAnswers().single()
        assertEquals(0, answer.getInt("ret"))
        assertEquals("share succeed", answer.getString("msg"))
        assertEquals(3, answer.getJSONObject("data").getInt("platform"))
        assertEquals(3, answer.getJSONObject("data").getInt("type"))
    }

    @Test
    fun eachPlatformTypeGetsItsOwnFields() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        install(
            "com.sina.weibo", "com.tencent.mobileqq", "com.tencent.mm", "com.twitter.android", "com.kakao.story",
            "com.facebook.katana", "com.instagram.android", "com.whatsapp", "com.facebook.orca", "com.landaren.hyperion"
        )
        val images = """["https://example.com/1.png","https://example.com/2.png"]"""
        // Indexed by platform number minus one: platforms 2 and 6 both go to com.tencent.mobileqq,
        // and 3 and 7 both go to com.tencent.mm.
        val packages = listOf(
            "com.sina.weibo", "com.tencent.mobileqq", "com.tencent.mm", "com.twitter.android", "com.kakao.story",
            "com.tencent.mobileqq", "com.tencent.mm", "com.facebook.katana", "com.instagram.android", "com.whatsapp", "com.facebook.orca"
        )
        // Each platform is shared, finished and answered before the next one, so single() sees
        // only that platform's answer; the intents are kept by platform for the field checks
        // below.
        val sentByPlatform = (1..11).associateWith { platform ->
            share("""{"platform":$platform,"type":2,"title":"T","content":"C","url":"https://example.com/u","images":$images}""")
            sent().also {
                assertEquals(packages[platform - 1], it.`package`)
                assertEquals(Platform.SHARE_IMAGE, it.getIntExtra("shareType", 0))
                Platform.onPlatformResult(Activity.RESULT_OK)
                assertEquals(platform, gameAnswers().single().getJSONObject("data").getInt("platform"))
            }
        }
        // QQ and QZone also link the title; Facebook quotes the title and tags the content;
        // KakaoStory names the site after the title.
        assertEquals("https://example.com/u", sentByPlatform.getValue(2).getStringExtra("titleUrl"))
        assertEquals("https://example.com/u", sentByPlatform.getValue(6).getStringExtra("titleUrl"))
        assertNull(sentByPlatform.getValue(3).getStringExtra("titleUrl"))
        assertEquals("T", sentByPlatform.getValue(8).getStringExtra("quote"))
        assertEquals("C", sentByPlatform.getValue(8).getStringExtra("hashtag"))
        assertEquals("T", sentByPlatform.getValue(5).getStringExtra("site"))
        // Several images go as an array where the platform takes many, only the first where it takes one.
        for (platform in listOf(1, 2, 4, 6, 8, 11)) {
            // Both image URLs arrive in imageArray for these six platforms.
            assertEquals(2, sentByPlatform.getValue(platform).getStringArrayExtra("imageArray")!!.size)
        }
        for (platform in listOf(3, 5, 7, 9, 10)) {
            // For the other five, imageUrl holds the first URL and no imageArray is set.
            assertEquals("https://example.com/1.png", sentByPlatform.getValue(platform).getStringExtra("imageUrl"))
            assertNull(sentByPlatform.getValue(platform).getStringArrayExtra("imageArray"))
        }

        // The community platforms answer as soon as the app has the post.
        for ((platform, kind) in listOf(12 to "MIX", 13 to "PIC", 14 to "COMMENT")) {
            // Type 1 with forum and post ids: platforms 12, 13 and 14 give share_type MIX, PIC and
            // COMMENT, all sent to the package installed above.
            share("""{"platform":$platform,"type":1,"title":"T","content":"C","forum":"5","post":"77","images":$images}""")
            val intent = sent()
            assertEquals("com.landaren.hyperion", intent.`package`)
            assertEquals(kind, intent.getStringExtra("share_type"))
            assertEquals(listOf("https://example.com/1.png", "https://example.com/2.png"), intent.getStringArrayListExtra("images"))
            // The answer is already there without any onPlatformResult call.
            assertEquals(0, gameAnswers().single().getInt("ret"))
        }
    }

    @Test
    fun cancelledFailedAndUninstalledSharesAnswerTheirCodes() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val params = """{"platform":2,"type":1,"content":"C"}"""
        share(params)
        // With platform 2's package not installed, the share answers at once with this message.
        assertEquals("share failed| not install QQ", gameAnswers().single().getString("msg"))

        install("com.tencent.mobileqq")
        share(params)
        // RESULT_CANCELED gives ret -2, and data still carries the type.
        Platform.onPlatformResult(Activity.RESULT_CANCELED)
        val cancelled = gameAnswers().single()
        assertEquals(-2, cancelled.getInt("ret"))
        assertEquals(1, cancelled.getJSONObject("data").getInt("type"))

        share(params)
        // RESULT_FIRST_USER, which is neither OK nor canceled, gives ret -1.
        Platform.onPlatformResult(Activity.RESULT_FIRST_USER)
        assertEquals(-1, gameAnswers().single().getInt("ret"))

        // QZone needs one of the QQ family's apps.
        share("""{"platform":6,"type":1,"content":"C"}""")
        // Platform 6 succeeds with only com.tencent.mobileqq installed.
        Platform.onPlatformResult(Activity.RESULT_OK)
        assertEquals(0, gameAnswers().single().getInt("ret"))
    }

    @Test
    fun badParamsTextsAnswerFailure() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        install("com.tencent.mm")
        // Text that is not JSON, and objects missing platform or type, all answer -1 with the same
        // message.
        for (params in listOf("not json", """{"type":1}""", """{"platform":3}""")) {
            share(params)
            val answer = gameAnswers().single()
            assertEquals(-1, answer.getInt("ret"))
            assertEquals("share Failed | params is not the type of json", answer.getString("msg"))
        }
        // Platform 20 is refused with a message that names the number.
        share("""{"platform":20,"type":1}""")
        assertEquals("share failed | unsupported platformNum 20", gameAnswers().single().getString("msg"))
    }

    /** The host hands the player's answer to the activity and closes the request. */
    private fun answerPermissionRequest(request: ShadowActivity.PermissionsRequest, results: IntArray) {
        // The field is private to the activity, so it is set through ReflectionHelpers before the
        // result is handed over.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
    }

    @Test
    fun shareWaitsForStoragePermissionAndGoesOnOnlyWhenGranted() {
        install("com.tencent.mm")
        val params = """{"platform":3,"type":1,"content":"C"}"""
        share(params)
        // Without storage permission, the share raises a request under
        // SHARE_ALL_PERMISSON_REQUEST_CODE and holds back its answer.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(ShareConst.PermissonRequestCode.SHARE_ALL_PERMISSON_REQUEST_CODE, request.requestCode)
        assertTrue(gameAnswers().isEmpty())
        // -1 is PackageManager.PERMISSION_DENIED for each requested permission.
        answerPermissionRequest(request, intArrayOf(-1, -1))
        assertEquals("share failed | permission denied", gameAnswers().single().getString("msg"))

        share(params)
        // The second share reuses the first request's details; the permissions are granted on the
        // shadow app before the granted results (0) arrive, so the module's own permission check
        // agrees.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        answerPermissionRequest(request, intArrayOf(0, 0))
        assertEquals("com.tencent.mm", sent().`package`)
        Platform.onPlatformResult(Activity.RESULT_OK)
        assertEquals(0, gameAnswers().single().getInt("ret"))
    }

    @Test
    fun localImagesOverThePlatformsLimitAreSentCompressed() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        install("com.sina.weibo", "com.facebook.katana")
        val random = Random(7)
        // Random pixels with full alpha (the OR sets the top byte) barely compress, so the 1200 by
        // 1200 PNG exceeds 2 MB; the fixed seed keeps the file the same on every run.
        val noise = IntArray(1200 * 1200) { random.nextInt() or 0xFF000000.toInt() }
        val big = File(app.cacheDir, "big.png")
        big.outputStream().use { Bitmap.createBitmap(noise, 1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(big.length() > 2 * 1024 * 1024)

        // SinaWeibo takes 2 MB at most, Facebook has no limit.
        share("""{"platform":1,"type":2,"images":["${big.path}"]}""")
        // Platform 1 gets a new file named after the original with _compressed added, sized
        // between 1 byte and 2 MB.
        val compressed = File(sent().getStringExtra("imagePath")!!)
        assertEquals("big_compressed.png", compressed.name)
        assertTrue(compressed.length() in 1..2 * 1024 * 1024)
        share("""{"platform":8,"type":2,"images":["${big.path}"]}""")
        // Platform 8 gets the original path unchanged.
        assertEquals(big.path, sent().getStringExtra("imagePath"))
    }

    @Test
    fun weChatsRequestsBringTheGameForwardOrShowTheirPayload() {
        // Opening WXEntryActivity with a wx_ext_msg extra starts MainActivity.
        Robolectric.buildActivity(WXEntryActivity::class.java, Intent().putExtra("wx_ext_msg", "from mini program")).setup()
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        // With wx_request set to show, the wx_ext_info text appears as a toast.
        val show = Intent().putExtra("wx_request", "show").putExtra("wx_ext_info", "gift code 42")
        Robolectric.buildActivity(WXEntryActivity::class.java, show).setup()
        assertEquals("gift code 42", ShadowToast.getTextOfLatestToast())
    }
}
