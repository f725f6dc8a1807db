package com.torvinor.module.push

import com.landaRen.support.http.SimpleCallback

/**
 * The alias server's answer to delAlias: true when it dropped the alias.
 */
class ServerDelAliasCallback(private val callback: (Boolean) -> Unit) : SimpleCallback<Any>() {
    override fun onUiSuccess(entity: Any?) = callback(true)

    override fun onUiFailure(code: Int, msg: String?) = callback(false)
}
