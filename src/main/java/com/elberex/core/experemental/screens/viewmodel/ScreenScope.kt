/*
 * Bundles a screen's ViewModelStore and its main-thread coroutine scope, and tears both down when
 * the screen reports destruction.
 */
package com.elberex.core.experemental.screens.viewmodel

import androidx.lifecycle.ViewModelStore
import com.elberex.screens.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * What a screen owns beyond its views: its view models and its coroutine scope. Both end when the
 * screen is destroyed; [onEnd] then forgets this scope.
 */
internal class ScreenScope(private val onEnd: () -> Unit) : Screen.LifecycleListener {
    val store = ViewModelStore()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Coroutines are cancelled before the view models are cleared. onEnd then lets a later lookup
     * build a fresh scope.
     */
    override fun onDestroy() {
        scope.cancel()
        store.clear()
        onEnd()
    }
}
