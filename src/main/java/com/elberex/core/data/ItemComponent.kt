/*
 * Wraps any model object so it can travel inside a component list.
 */
package com.elberex.core.data

/** The model object the item was made from. */
class ItemComponent(val value: Any?) : Component {
    fun get(): Any? = value
}
