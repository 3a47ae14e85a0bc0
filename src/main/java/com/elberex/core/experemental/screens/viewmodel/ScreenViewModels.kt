/*
 * Creates a ScreenScope for each screen on first use and keeps it in a weak map. View models are
 * built into that scope's store through the application's assembly. The scope's coroutine scope is
 * exposed under Kotlin and Java names.
 */
package com.elberex.core.experemental.screens.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.screens.Screen
import kotlinx.coroutines.CoroutineScope
import java.util.WeakHashMap

/**
 * Weak keys let an undestroyed screen still be collected; destruction removes the entry
 * explicitly.
 */
private val screenScopes = WeakHashMap<Screen<*, *, *, *, *>, ScreenScope>()

private fun Screen<*, *, *, *, *>.screenScope(): ScreenScope =
    screenScopes.getOrPut(this) {
        // The lifecycle listener is added only when the scope is first created for this screen.
        ScreenScope { screenScopes.remove(this) }.also { addLifecycleListener(it) }
    }

/**
 * The view model of type [T] of this screen, made by the application's assembly on first use and
 * cleared when the screen is destroyed.
 */
inline fun <reified T : ViewModel> AndroidScreen.viewModels(): Lazy<T> = lazy { screenViewModel(this, T::class.java) }

@PublishedApi
internal fun <T : ViewModel> screenViewModel(screen: Screen<*, *, *, *, *>, type: Class<T>): T {
    val factory = object : ViewModelProvider.Factory {
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM =
            BaseApp.getApplication().assembly.getInstance(modelClass)
    }
    // The provider returns the stored instance for type when one exists, so the factory runs only
    // on the first request.
    return ViewModelProvider(screen.screenScope().store, factory)[type]
}

/** A main-thread scope of this screen, cancelled when the screen is destroyed. */
fun Screen<*, *, *, *, *>.getLifeCycleScope(): CoroutineScope = screenScope().scope

@JvmName("lifeCycleScopeOf")
fun getLifeCycleScope(screen: Screen<*, *, *, *, *>): CoroutineScope = screen.getLifeCycleScope()

val Screen<*, *, *, *, *>.lifeCycleScope: CoroutineScope
    @JvmName("lifeCycleScope") get() = getLifeCycleScope()
