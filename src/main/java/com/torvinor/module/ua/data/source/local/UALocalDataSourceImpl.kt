/*
 * Caches agreement state as JSON through PreferenceTools and GsonUtils, in the file named by
 * NAME_CACHE_FILE. External entries share one fixed key, and internal entries put the user id in
 * its place. Every key is prefixed by env and language.
 */
package com.torvinor.module.ua.data.source.local

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.source.UALocalDataSource
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools

object UALocalDataSourceImpl: UALocalDataSource {
    private const val NAME_CACHE_FILE = "user_agreement"

    override fun getExternalUserAgreementInfo(): UserAgreementCacheEntity? {
        return getProtocol("launch_key_default")
    }

    override fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity) {
        saveProtocol("launch_key_default", entity)
    }

    override fun getInternalUserAgreementInfo(userId: String): UserAgreementCacheEntity? {
        return getProtocol(userId)
    }

    override fun saveInternalUserAgreementInfo(userId: String, entity: UserAgreementCacheEntity) {
        saveProtocol(userId, entity)
    }

    /**
     * Returns null when nothing is stored or the stored string is empty; otherwise Gson parses the
     * JSON into the entity.
     */
    private fun getProtocol(uid: String): UserAgreementCacheEntity? {
        val json = PreferenceTools.getString(ComboApplication.getContext(), NAME_CACHE_FILE, "${prefixKey()}$uid")
        ComboLog.d("Cache of protocol: $json")
        return if (!json.isNullOrEmpty()) {
            GsonUtils.toBean(json, UserAgreementCacheEntity::class.java)
        } else null
    }

    private fun saveProtocol(uid: String, entity: UserAgreementCacheEntity) {
        ComboLog.d(entity.toString())
        val json = GsonUtils.toString(entity)
        // An empty serialization is skipped, which leaves any earlier value in place.
        if (!json.isNullOrEmpty()) {
            PreferenceTools.saveString(ComboApplication.getContext(), NAME_CACHE_FILE, "${prefixKey()}$uid", json)
        }
    }

    /**
     * For example, env 0, language en and uid 42 give the key protocol_0_en_42. After env or
     * language changes, entries saved earlier are no longer found.
     */
    private fun prefixKey(): String {
        return "protocol_${UAContext.env}_${UAContext.language}_"
    }
}
