package com.elberex.core.data

/**
 * An entity described by its components (see [Component]): lists, dialogs and widgets show
 * whatever components an item carries. Built with `+SomeComponent(...)` inside [init] (or a
 * `(ComponentData) -> Unit` function object).
 */
class ComponentData() {
    val data = Components()

    constructor(init: ComponentData.() -> Unit) : this() {
        init()
    }

    /** Adds the component, replacing one of the same class. */
    operator fun Component.unaryPlus() {
        data.put(this)
    }

    operator fun plusAssign(component: Component) {
        data.put(component)
    }

    @Suppress("UNCHECKED_CAST")
    operator fun <T : Component> get(type: Class<T>): T? = data[type] as T?

    inline fun <reified T : Component> get(): T? = get(T::class.java)

    /** Whether a component of the class of [component] is present. */
    fun contains(component: Component): Boolean = data[component.javaClass] != null
}
