package com.landaren.combo.config

import com.torvinor.support.base.BaseInfo

/**
 * The client config ("vals") that BaseInfo pulls from the config server once the env is set.
 */
object ComboProdConfig {
    interface IConfigReadyCallback : BaseInfo.IConfigReadyCallback {
        fun whenFail(config: Map<String, Any>)
    }

    fun registerConfigReadyCallback(callback: IConfigReadyCallback) {
        BaseInfo.instance.registerConfigReadyCallback(callback)
    }
}
