/*
 * Builds one UARepository over the local data source on first request, then returns that same one
 * every time.
 */
package com.torvinor.module.ua

import com.torvinor.module.ua.data.source.UARepository
import com.torvinor.module.ua.data.source.local.UALocalDataSourceImpl

object ServiceLocator {
    private val uaRepository by lazy { UARepository(UALocalDataSourceImpl) }

    fun provideUaRepository(): UARepository = uaRepository
}
