/*
 * Qualifier kept at runtime so the injector can tell this binding from same-typed ones.
 */
package com.elberex.core.di.annotations

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MainThread
