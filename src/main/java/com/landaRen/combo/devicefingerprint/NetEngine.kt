package com.landaren.combo.devicefingerprint

import com.landaRen.support.http.OkhttpHelper
import com.torvinor.support.config.ConfigCenter
import org.json.JSONObject

/**
 * Posts to the fingerprint service, which answers on the current env's apiSDKDomain.
 */
internal object NetEngine {
    interface CommonCallback {
        fun onSuccess(result: String)

        fun onFailed(message: String)
    }

    interface Converter {
        /** The result in the answer; throws when the answer is an error or no answer came. */
        fun convert(response: String): String
    }

    /**
     * Blocks until the answer comes, so it runs off the main thread.
     */
    fun syncPostRequest(url: String, body: JSONObject, callback: CommonCallback, converter: Converter) {
        val domain = ConfigCenter.currentConfig().apiSDKDomain.trimEnd('/')
        val response = OkhttpHelper.postSync(domain + url, body.toString(), null)
        val result = try {
            converter.convert(response)
        } catch (e: Exception) {
            callback.onFailed("$url: ${e.message}")
            return
        }
        callback.onSuccess(result)
    }
}
