/*
 * Builds a lazy property that resolves an instance by type and qualifier annotation from the
 * application's assembly on first access.
 */
package com.elberex.core

import com.elberex.core.app.BaseApp

/**
 * Resolves the instance marked with the [qualifier] annotation from the application's assembly on
 * first access. A non-null Kotlin primitive (Boolean, Int...) is looked up as the primitive type,
 * the type a provider method returning it declares.
 */
inline fun <reified T : Any> lazyInject(qualifier: Class<out Annotation>): Lazy<T> = lazy {
    // For T = Boolean, javaPrimitiveType gives the primitive boolean class. For a class such as
    // String it is null, so the ordinary class is used.
    BaseApp.getApplication().assembly.getNamedInstance(T::class.javaPrimitiveType ?: T::class.java, qualifier) as T
}
