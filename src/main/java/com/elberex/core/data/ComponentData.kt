/*
 * An entity made of components, stored in a Components map keyed by each component's class.
 * Operators add, replace, remove and look up components by class.
 */
package com.elberex.core.data

/**
 * An entity described by its components (see [Component]): lists, dialogs and widgets show
 * whatever components an item carries. Built with `+SomeComponent(...)` inside [init] (or a
 * `(ComponentData) -> Unit` function object).
 */
class ComponentData() {
    /**
     * At most one component per exact class, because put replaces by javaClass.
     */
    val data = Components()

    /**
     * Runs the builder with this as its receiver, so +IdComponent(1) inside it adds to data.
     */
    constructor(init: ComponentData.() -> Unit) : this() {
        init()
    }

    /** Adds the component, replacing one of the same class; a null adds nothing. */
    operator fun Component?.unaryPlus() {
        // Lets builders write +maybeNull without a null check.
        this?.let { data.put(it) }
    }

    /**
     * Unlike unaryPlus, this does not accept null.
     */
    operator fun plusAssign(component: Component) {
        data.put(component)
    }

    /** Removes the component of the class of [component] (a flag object removes itself). */
    operator fun minusAssign(component: Component) {
        // For example, minusAssign(IsNewComponent) removes the flag, and
        // minusAssign(IdComponent(5)) removes any IdComponent, whatever its id.
        data.remove(component.javaClass)
    }

    operator fun minusAssign(type: Class<out Component>) {
        data.remove(type)
    }

    /**
     * The unchecked cast holds because every entry is keyed by its own class. The lookup is by
     * exact class, so asking for a supertype does not find a subclass instance.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T : Component> get(type: Class<T>): T? = data[type] as T?

    inline fun <reified T : Component> get(): T? = get(T::class.java)

    /**
     * Another name for get<T>().
     */
    inline fun <reified T : Component> getComponent(): T? = get(T::class.java)

    /** The component of class T, or null: `item<TitleComponent>()`. */
    inline operator fun <reified T : Component> invoke(): T? = get(T::class.java)

    /** Whether a component of the class of [component] is present. */
    fun contains(component: Component): Boolean = data[component.javaClass] != null
}
