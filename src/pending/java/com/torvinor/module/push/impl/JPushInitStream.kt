/*
 * Provides the Huawei AGConnect config lazily as an asset stream. When the file is missing it logs
 * and returns null, so callers must handle a null stream.
 */
package com.torvinor.module.push.impl

import android.app.Application
import android.content.Context
import com.torvinor.framework.utils.ComboLog
import com.huawei.agconnect.config.LazyInputStream
import java.io.IOException
import java.io.InputStream

/**
 * 从 assets 中读取华为 agconnect-services.json 配置
 */
class JPushInitStream(private val mContext: Application, context: Context?) :
    LazyInputStream(context) {
    /**
     * This opens the asset through the context passed to get, not through mContext.
     */
    override fun get(context: Context): InputStream? {
        var inputStream: InputStream? = null
        try {

            inputStream = context.assets.open("agconnect-services.json")
        } catch (e: IOException) {
            ComboLog.i("huawei assets not exist")
        }
        return inputStream
    }
}
