/*
 * Converts font file names of the form "<lang>.ttf" into the names used when downloading them, and
 * returns any unlisted name unchanged. languageToFontName builds the short name and passes it
 * through specDownloadFontName. isFontNameInvalid checks a separate set that holds exactly the
 * short names whose mapped name differs.
 */
package com.landaRen.support.utils

object FontNameUtils {

    /**
     * 下载字体文件时使用的文件名映射
     *
     * key：现有文件名
     * value：需要转换的文件名
     */
    private val nameMap = mapOf(
        "zh-cn.ttf" to "zh-cn.ttf",
        "zh-tw.ttf" to "zh-tw.ttf",
        "en.ttf" to "en-us.ttf",
        "fr.ttf" to "fr-fr.ttf",
        "de.ttf" to "de-de.ttf",
        "es.ttf" to "es-es.ttf",
        "pt.ttf" to "pt-pt.ttf",
        "ru.ttf" to "ru-ru.ttf",
        "ja.ttf" to "ja-jp.ttf",
        "ko.ttf" to "ko-kr.ttf",
        "th.ttf" to "th-th.ttf",
        "vi.ttf" to "vi-vn.ttf",
        "id.ttf" to "id-id.ttf"
    )

    private val invalidNames = setOf(
        "en.ttf",
        "fr.ttf",
        "de.ttf",
        "es.ttf",
        "pt.ttf",
        "ru.ttf",
        "ja.ttf",
        "ko.ttf",
        "th.ttf",
        "vi.ttf",
        "id.ttf"
    )

    /**
     * 传入字体名称（仅名称）
     */
    fun specDownloadFontName(name: String): String {
        // For example, "ja.ttf" becomes "ja-jp.ttf", while an unlisted "it.ttf" is returned as is.
        return nameMap[name] ?: name
    }

    fun languageToFontName(lang: String): String {
        return  specDownloadFontName("$lang.ttf")
    }

    fun isFontNameInvalid(name: String): Boolean {
        // "zh-cn.ttf" and "zh-tw.ttf" map to themselves and are not in the set, so they count as
        // valid.
        return invalidNames.contains(name)
    }
}
