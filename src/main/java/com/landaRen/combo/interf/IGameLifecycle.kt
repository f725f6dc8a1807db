/*
 * Game events: init, entering with a user id and region, and exit.
 */
package com.landaren.combo.interf

interface IGameLifecycle {
    fun onGameInit()

    fun onGameEnter(userId: String, region: String)

    fun onGameExit()
}
