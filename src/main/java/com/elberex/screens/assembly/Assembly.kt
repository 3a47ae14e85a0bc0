/*
 * Providers are lambdas keyed by a return or parameter class plus an optional qualifier annotation
 * class. Adding a container registers one provider per Provides method and overwrites any provider
 * with the same key. A lookup tries that map first, then builds the class by reflection, resolving
 * each constructor or method parameter through the same lookup. Singleton classes are cached in a
 * map guarded by this object's lock, and singleton methods cache their instance inside their lazy
 * provider.
 */
package com.elberex.screens.assembly

import com.elberex.feather.Provides
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import javax.inject.Inject
import javax.inject.Qualifier
import javax.inject.Singleton

/**
 * The app's injector. An instance of a type (with a qualifier or none) comes from the
 * [Provides] method of the last added [DependencyContainer] that returns it; else from the
 * class's [Inject] constructor, or its only constructor without parameters. Parameters are
 * injected the same way. A [Singleton] method or class gives one instance; a singleton method's
 * instance belongs to its container, so a container added again makes its own.
 */
class Assembly {
    /**
     * Generic arguments are erased, so List<String> and List<Int> share a key.
     */
    private data class Key(val type: Class<*>, val qualifier: Class<out Annotation>?)

    private val providers = HashMap<Key, () -> Any?>()
    private val singletons = HashMap<Class<*>, Any?>()

    @Synchronized
    fun addDependencyContainer(container: DependencyContainer) {
        // from the top class down, so that a subclass's method wins over the one it overrides
        generateSequence<Class<*>>(container.javaClass) { it.superclass }
            .takeWhile { it != Any::class.java }
            .toList().asReversed()
            .flatMap { it.declaredMethods.asList() }
            .filter { it.isAnnotationPresent(Provides::class.java) }
            .forEach { method ->
                method.isAccessible = true
                // The qualifier is the method's first annotation that is itself marked Qualifier;
                // a method annotated AppContext that returns Context gets Key(Context,
                // AppContext).
                providers[Key(method.returnType, qualifier(method.annotations))] = provider(container, method)
            }
    }

    fun <T> getInstance(type: Class<T>): T = instance(type, null)

    /** The instance of [T], as [getInstance] of its class. */
    inline fun <reified T> getInstance(): T = getInstance(T::class.java)

    fun <T> getNamedInstance(type: Class<T>, qualifier: Class<out Annotation>?): T = instance(type, qualifier)

    @Suppress("UNCHECKED_CAST")
    private fun <T> instance(type: Class<T>, qualifier: Class<out Annotation>?): T {
        // Only the lookup is locked; the provider runs outside the lock, so providers may call
        // back into getInstance.
        val provider = synchronized(this) { providers[Key(type, qualifier)] }
        if (provider != null) {
            return provider() as T
        }
        // A qualified request never falls back to construction: with no provider it fails with
        // IllegalStateException.
        check(qualifier == null) { "No provider of @${qualifier!!.simpleName} ${type.name}" }
        if (!type.isAnnotationPresent(Singleton::class.java)) {
            return construct(type)
        }
        // The lock is reentrant, so constructing a singleton's dependencies inside it still works.
        synchronized(this) {
            if (!singletons.containsKey(type)) {
                singletons[type] = construct(type)
            }
            return singletons[type] as T
        }
    }

    private fun provider(container: DependencyContainer, method: Method): () -> Any? {
        val call = { unwrap { method.invoke(container, *arguments(method.parameterTypes, method.parameterAnnotations)) } }
        if (!method.isAnnotationPresent(Singleton::class.java)) {
            return call
        }
        // Kotlin's default lazy is synchronized, so the method runs once per provider even under
        // concurrent calls.
        val once by lazy(call)
        return { once }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> construct(type: Class<T>): T {
        // An Inject constructor wins; otherwise the no-parameter one is used; a class with neither
        // fails with IllegalStateException.
        val constructor = (type.declaredConstructors.firstOrNull { it.isAnnotationPresent(Inject::class.java) }
            ?: type.declaredConstructors.singleOrNull { it.parameterCount == 0 }
            ?: error("No provider of ${type.name}, and no @Inject constructor")) as Constructor<T>
        constructor.isAccessible = true
        return unwrap { constructor.newInstance(*arguments(constructor.parameterTypes, constructor.parameterAnnotations)) }
    }

    private fun arguments(types: Array<Class<*>>, annotations: Array<Array<Annotation>>): Array<Any?> =
        Array(types.size) { instance(types[it], qualifier(annotations[it])) }

    private fun qualifier(annotations: Array<Annotation>): Class<out Annotation>? =
        annotations.firstOrNull { it.annotationClass.java.isAnnotationPresent(Qualifier::class.java) }
            ?.annotationClass?.java

    private fun <T> unwrap(block: () -> T): T = try {
        block()
    } catch (e: InvocationTargetException) {
        // Rethrows what the invoked method or constructor threw, not the reflective wrapper.
        throw e.targetException
    }
}
