package com.landaren.combo.plugin.ui

import java.util.LinkedHashMap

/**
 * The elements of one UI by id.
 */
interface IElementsManager {
    fun registerElement(element: ComboElement)

    fun getElement(elementId: String): ComboElement

    fun elements(): List<ComboElement>
}

/**
 * Keeps the elements in the order they were first registered; registering an id again replaces
 * its element in place.
 */
class DefaultElementsManager(private val interfaceId: String) : IElementsManager {
    private val elements = LinkedHashMap<String, ComboElement>()

    @Synchronized
    override fun registerElement(element: ComboElement) {
        elements[element.id] = element
    }

    @Synchronized
    override fun getElement(elementId: String): ComboElement {
        return elements[elementId] ?: throw RuntimeException("cannot found $elementId in UI $interfaceId")
    }

    @Synchronized
    override fun elements(): List<ComboElement> {
        return elements.values.toList()
    }
}
