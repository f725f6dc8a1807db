/*
 * Builds the paths for downloaded fonts. The root is app-specific external storage, or internal
 * files storage when external storage is unavailable. An sdk/font folder under it is created when
 * missing, and the file name comes from FontNameUtils.
 */
package com.landaRen.support.utils

import android.content.Context
import java.io.File

/**
 * 获取字体文件下载的最外层路由
 */
fun getFontDownloadPath(context: Context): String {
    return if (context.getExternalFilesDir("") == null)
        context.filesDir.absolutePath
    else
        context.getExternalFilesDir("")!!.absolutePath
}

/**
 * 获取字体文件存放的文件夹路由，不存在时创建，
 * 比如 getFontDownloadPath(context) + /sdk/font/
 */
fun getFontParentPath(context: Context): String {
    val fontFilesDir = File("${getFontDownloadPath(context)}${File.separator}sdk${File.separator}font/")
    if (!fontFilesDir.exists()) {
        fontFilesDir.mkdirs()
    }
    // The trailing separator lets getFontEntirePath append the file name directly.
    return "${fontFilesDir.absolutePath}${File.separator}"
}

/**
 * 获取字体文件的完整路由，
 * 即 getFontParentPath(context) + FontNameUtils.languageToFontName(lang)
 */
fun getFontEntirePath(context: Context, lang: String): String {
    return "${getFontParentPath(context)}${FontNameUtils.languageToFontName(lang)}"
}
