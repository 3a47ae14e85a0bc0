/*
 * The storage behind ComponentData: one component per exact class.
 */
package com.elberex.core.data

/**
 * The components of a [ComponentData], by class.
 */
class Components {
    /**
     * A LinkedHashMap keeps insertion order, and replacing a key keeps that key's original
     * position.
     */
    private val map = LinkedHashMap<Class<*>, Component>()

    operator fun get(type: Class<*>): Component? = map[type]

    /**
     * Internal, so code outside this module can add and remove only through ComponentData.
     */
    internal fun put(component: Component) {
        map[component.javaClass] = component
    }

    internal fun remove(type: Class<*>) {
        map.remove(type)
    }
}
