package com.landaren.combo.plugin.ui

import android.content.Intent

/**
 * One UI the SDK shows by id, natively or through the game.
 */
interface IComboUIEvent {
    fun showUI()

    fun closeUI()

    fun updateUI(elements: List<ComboElement>)

    fun eventId(): String

    fun onDestroyed()

    fun onBackPressed()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun elements(): List<ComboElement>
}

/**
 * What the screen hosting a UI reports back to it.
 */
interface IActivityLikeListener {
    fun onBackPressed()

    fun onDestroyed()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}

/**
 * The steps around showing and closing a UI, and whether it goes on UIStack.
 */
interface IUILifecycle {
    fun needTraceUIStack(): Boolean

    fun onCreate()

    fun onDestroy()

    companion object {
        /**
         * Does nothing and stays off UIStack.
         */
        val NONE: IUILifecycle = object : IUILifecycle {
            override fun needTraceUIStack() = false

            override fun onCreate() {}

            override fun onDestroy() {}
        }
    }
}
