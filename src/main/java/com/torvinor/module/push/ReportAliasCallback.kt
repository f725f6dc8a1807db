package com.torvinor.module.push

import com.landaRen.support.http.SimpleCallback

/**
 * The alias server's answer to setAlias: true when it took the alias.
 */
class ReportAliasCallback(private val callback: (Boolean) -> Unit) : SimpleCallback<Any>() {
    override fun onUiSuccess(entity: Any?) = callback(true)

    override fun onUiFailure(code: Int, msg: String?) = callback(false)
}
