/*
 * Keeps IComboUIEvent objects as a last-in-first-out stack, with the newest at the tail of a
 * LinkedList. remove and closeSelectUi call the registered close listener when the stack is empty
 * and ActivityManager reports no activity. Until registerCloseListener is called, that listener is
 * a no-op.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent

import com.landaRen.support.utils.ActivityManager

import java.util.LinkedList

/**
 * 简单的UI栈的实现
 */
object UIStack {

    private val uiStacks = LinkedList<IComboUIEvent>()

    private var closeListener: () -> Unit = {}

    fun push(uiEvent: IComboUIEvent) {
        uiStacks.offerLast(uiEvent)
    }

    fun pop(): IComboUIEvent {
        // removeLast throws NoSuchElementException on an empty stack, so check with peek first.
        return uiStacks.removeLast()
    }

    fun remove(uiEvent: IComboUIEvent) {
        // Removes the first entry equal to uiEvent; if there is none, the list is unchanged but
        // the close check still runs.
        uiStacks.remove(uiEvent)
        if (uiStacks.size == 0 && !ActivityManager.getInstance().hasActivity()) {
            closeListener.invoke()
        }
    }

    fun peek(): IComboUIEvent? {
        // Returns null when the stack is empty instead of throwing, unlike pop.
        return uiStacks.peekLast()
    }

    fun closeSelectUi() {
        if (uiStacks.size == 0 && !ActivityManager.getInstance().hasActivity()) {
            closeListener.invoke()
        }
    }

    val EMPTY_EVENT: IComboUIEvent = object : IComboUIEvent {
        override fun showUI() {
        }

        override fun closeUI() {
        }

        override fun updateUI(elements: List<ComboElement>) {
        }

        override fun eventId(): String {
            return ""
        }

        override fun onDestroyed() {
        }

        override fun onBackPressed() {
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        }

        override fun elements(): List<ComboElement> {
            return emptyList()
        }
    }

    fun registerCloseListener(closeListener: () -> Unit = {}) {
        // Replaces any earlier listener; calling it with no argument resets the listener to a
        // no-op.
        UIStack.closeListener = closeListener
    }
}
