package com.landaren.combo.interf

/**
 * The "all" calls the game makes once for every module.
 */
interface IInitDispatchModule : IComboModuleInterfaceRoot {
    fun setDeviceId(params: String?)

    fun setEnvironmentForInit(params: String?)

    fun setEnvironmentAndGameBizForInit(env: Int, gameBiz: String)

    fun setLanguageForInit(lang: String?)

    fun setVolume(params: String?)
}
