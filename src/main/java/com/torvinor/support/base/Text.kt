package com.torvinor.support.base

/**
 * Text sizes of the SDK's views on the 750-px design, which the game can enlarge or shrink.
 */
object Text {
    var SIZE_26 = 26
    var SIZE_30 = 30

    enum class Type { ADD, SUB }

    fun changeSize(type: Type, size: Int) {
        val delta = if (type == Type.ADD) size else -size
        SIZE_26 += delta
        SIZE_30 += delta
    }
}
