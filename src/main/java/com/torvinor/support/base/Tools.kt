/*
 * Holds shared helpers for the platform layer: reading JSON config from bundled assets, storing
 * per-language data and version files, turning unicode escapes into characters, and applying fonts
 * to views. saveVersion and getSVersion both build their path through getDataFilePath from the
 * same language, so a saved version is read back only while SdkNetConfig reports the same oversea
 * and dev flags. The top-level extensions hash a file as MD5 and check that map values or URI
 * query values are non-empty, reporting through a SimpleCallback.
 */
package com.torvinor.support.base

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View

import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PathUtils
import com.landaRen.support.utils.getFontEntirePath

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.LinkedHashMap
import java.util.TreeMap
import java.util.regex.Pattern

import org.json.JSONObject

object Tools {

    /**
     * The character class is repeated four times in pattern, so it matches exactly the four
     * characters that follow a unicode escape prefix.
     */
    private val singlePattern = "[0-9|a-f|A-F]"
    private val pattern = "${singlePattern}${singlePattern}${singlePattern}${singlePattern}"

    /**
     * A Handler on the main looper, so anything posted through it runs on the main thread.
     */
    val mMainHanlder = Handler(Looper.getMainLooper())

    fun <T> getSortMap(clazz: Class<T>): TreeMap<String, T> {
        return TreeMap(Comparator { o1, o2 -> o1.compareTo(o2) })
    }

    /**
     * 设置字体
     */
    fun applyFont(view: View) {
        try {
            // Any failure, from reading the caller language to building the typeface, is caught
            // below and only logged, leaving the view's current font unchanged.
            val language: String = SDKInfo.callerInfo.language
            val fontEntirePath = getFontEntirePath(view.context, language)
            com.landaRen.support.utils.Tools.applyFont(
                view,
                fontEntirePath,
                com.landaRen.support.utils.Tools.createTypeface(
                    view.context,
                    fontEntirePath
                )
            )
        } catch (e: Exception) {
            LogUtils.d("platform set font error", e)
        }
    }

    fun getConfigMapJson(context: Context, name: String): Map<String, String> {
        // Reads a JSON object from the shared asset folder; a missing asset or bad JSON gives an
        // empty map instead of throwing.
        return try {
            val `is` = context.assets.open("sdk/image/common/$name")
            val str: String = com.landaRen.support.utils.Tools.readByIs(`is`)
            GsonUtils.toMaps<String>(str)
        } catch (e: Exception) {
            LogUtils.e("get $name failed!", e)
            linkedMapOf()
        }
    }

    /**
     * Expects a JSON array of objects and indexes each one by its classPath value; a later item
     * with the same classPath replaces an earlier one.
     */
    fun getConfigListJson(context: Context, name: String): Map<String, Map<String, String>> {
        val map = mutableMapOf<String, Map<String, String>>()
        try {
            val `is` = context.assets.open("sdk/image/common/$name")
            val str: String = com.landaRen.support.utils.Tools.readByIs(`is`)
            val list = GsonUtils.toList(str, Map::class.java)
            for (item in list) {
                val classPath = item["classPath"]
                map[classPath as String] = item as Map<String, String>
            }
        } catch (e: Exception) {
            // A failure partway through keeps the entries already added, so the result can be
            // partial rather than empty.
            LogUtils.e("get $name failed!", e)
        }
        return map
    }

    fun getSPath(context: Context, lang: String, ): String {
        // For lang "en" this gives the data directory plus "en.json", with the directory suffixes
        // chosen in getDataFilePath.
        return "${getDataFilePath(context, "data")}$lang.json"
    }

    fun getSVersion(context: Context, lang: String): Int {
        val path = getDataFilePath(context, "version") + "version_${lang}.json"
        val file = File(path)
        // A missing version file counts as version 0, the same value returned when the stored JSON
        // has no version.
        if (!file.exists()) {
            return 0
        }
        try {
            val str = com.landaRen.support.utils.Tools.readByIs(FileInputStream(file))
            return GsonUtils.toBean(str, VersionEntity::class.java)?.version ?: 0
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return 0
    }


    fun saveVersion(context: Context, lang: String, version: Int) {
        val versionStr  = GsonUtils.toString(VersionEntity(version))
        val path = getDataFilePath(context, "version") + "version_${lang}.json"
        var fos: FileOutputStream? = null
        try {
            val file = File(path)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            // FileOutputStream truncates an existing file, so each call replaces the stored
            // version instead of appending.
            fos = FileOutputStream(file)
            val bytes = versionStr.toByteArray()
            fos.write(bytes)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun saveSData(data: String, path: String) {
        LogUtils.d("save data :$data")
        var fos: FileOutputStream? = null
        try {
            val file = File(path)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            // The whole file is replaced with data; write errors are only printed, so callers get
            // no sign of failure.
            fos = FileOutputStream(file)
            val bytes = data.toByteArray()
            fos.write(bytes)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun jsonStrToMap(jsonStr: String?): Map<String, String> {
        val map: MutableMap<String, String> = LinkedHashMap()
        if (jsonStr.isNullOrEmpty()) {
            return map
        }
        try {
            // A value that is not a string throws on the cast and is caught below, so the map
            // keeps only the keys read before it.
            val obj = JSONObject(jsonStr)
            for (key in obj.keys()) {
                val value = obj[key]
                map[key] = value as String
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }

    private fun getDataFilePath(context: Context, path: String): String {
        // Example: path "version" with both oversea and dev set gives the base data path plus
        // ".../version/s_os_dev/" ending in the separator.
        var dir = PathUtils.getDataFilePath(context) +
                "mihoyo_sdk/s/" + path + "/s"
        if(SdkNetConfig.isOversea()){
            dir += "_os"
        }
        if(SdkNetConfig.isDev()){
            dir += "_dev"
        }
        return dir + File.separator
    }

    /**
     * 把字符串中的 unicode 转义序列（6个字符）转换成对应字符
     */
    fun unicodeToCn(str: String): String {
        val builder = StringBuilder()
        var i = 0
        // Walks the string once; at each index a valid six-character escape is replaced by one
        // character and the index jumps by 6, otherwise one character is copied and the index
        // moves by 1.
        while (i < str.length) {
            val subUnicode = str.substring(i)
            if (isStartWithUnicode(subUnicode)) {
                builder.append(ustartToCn(subUnicode))
                i += 6
            } else {
                builder.append(subUnicode[0])
                i++
            }
        }
        var u = builder.toString()
        // Drops a backslash standing directly before an ideographic space.
        if (u.contains("\\\u3000")) {
            u = u.replace(Regex("\\\\\u3000"), "\u3000")
        }
        if (u.contains("\\n")) {
            // Once the text holds a backslash followed by n, any two backslashes followed by n
            // become a real newline.
            u = u.replace(Regex("\\\\\\\\n"), "\n")
        }
        return u
    }

    private fun ustartToCn(str: String): String {
        // Parses the four characters after the prefix as hex, so a backslash, "u0041" gives "A".
        return Integer.decode("0x" + str.substring(2, 6)).toChar().toString()
    }

    private fun isStartWithUnicode(str: String?): Boolean {
        if (str.isNullOrEmpty()) {
            return false
        }
        if (!str.startsWith("\\u")) {
            return false
        }
        // Requires the full six characters so that substring(2, 6) here and in ustartToCn cannot
        // run past the end.
        if (str.length < 6) {
            return false
        }
        return Pattern.matches(pattern, str.substring(2, 6))
    }

}

private val hexCode = "0123456789ABCDEF".toCharArray()

fun File.getMd5(): String {
    return try {
        this.inputStream().use { fis ->
            val digester = MessageDigest.getInstance("MD5")
            // Reads in 8 KiB chunks until read returns no more bytes, so large files are never
            // loaded whole.
            val buffer = ByteArray(8192)
            var len = fis.read(buffer)
            while (len > 0) {
                digester.update(buffer, 0, len)
                len = fis.read(buffer)
            }
            val digestBytes = digester.digest()
            val sb = StringBuilder(2 * digestBytes.size)
            for (b in digestBytes) {
                // Each byte becomes two hex digits, high nibble first; 0xAB gives "AB", lowercased
                // to "ab", so the 16-byte digest yields 32 characters.
                sb.append(hexCode[b.toInt() shr 4 and 0xf])
                sb.append(hexCode[b.toInt() and 0xf])
            }
            sb.toString().lowercase()
        }
    } catch (e: IOException) {
        // Read errors give an empty string rather than a hash, so callers must not treat the
        // result as a valid digest without checking.
        e.printStackTrace()
        ""
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        ""
    }
}

inline fun Map<String, Any?>.valueIsNotNull(
    excludeKeys: List<String>? = null,
    simpleCallback: SimpleCallback<String, String>?
) {
    // Stops at the first non-excluded key whose value is null or an empty string and reports that
    // key; other value types are only checked for null, and an empty map succeeds.
    for ((key, value) in this) {
        if (excludeKeys?.contains(key) == true) {
            continue
        }
        if (value == null) {
            simpleCallback?.onFailed("$key\u7684value\u662fnull")
            return
        }
        if (value is String) {
            if (TextUtils.isEmpty(value)) {
                simpleCallback?.onFailed("$key\u7684value\u662f\u7a7astring")
                return
            }
        }
    }
    simpleCallback?.onSuccess("")
}

inline fun Uri.queryIsNotNull(
    excludeKeys: List<String>? = null,
    mustContainKeys: MutableList<String>? = null,
    simpleCallback: SimpleCallback<String, String>?
) {
    for (key in this.queryParameterNames) {
        if (mustContainKeys?.contains(key) == true) {
            // This removes entries from the caller's list, so after the call it holds only the
            // required keys that were not seen.
            mustContainKeys.remove(key)
        }
        if (excludeKeys?.contains(key) == true) {
            continue
        }

        // Only the first value of each query key is checked; an empty one fails at once, before
        // later keys are removed from mustContainKeys.
        if (TextUtils.isEmpty(this.getQueryParameter(key))) {
            simpleCallback?.onFailed("$key \u7684query\u662f\u7a7a")
            return
        }
    }
    // Any required key left after the loop was absent from the query, and the failure message
    // lists those keys.
    if (mustContainKeys?.isNotEmpty() == true) {
        simpleCallback?.onFailed("\u5fc5\u987b\u5305\u542b\u7684\u53c2\u6570\u6ca1\u6709$mustContainKeys")
        return
    }
    simpleCallback?.onSuccess("")
}
