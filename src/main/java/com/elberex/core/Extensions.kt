package com.elberex.core

import com.elberex.core.app.BaseApp

// Resolves the instance from the application's assembly on first access.
inline fun <reified T : Any> lazyInject(): Lazy<T> = lazy {
    BaseApp.getApplication().assembly.getInstance(T::class.java)
}
