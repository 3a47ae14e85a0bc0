package com.elberex.feather

/**
 * Marks a method of a [com.elberex.screens.assembly.DependencyContainer] that provides the
 * instances of its return type (with its qualifier, if any).
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Provides
