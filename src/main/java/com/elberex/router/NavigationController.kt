/*
 * Hook that a router calls with each navigation's key, state and details; BaseModuleActivity
 * implements it to swap the screens it shows.
 */
package com.elberex.router

import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationState

/**
 * Is told of every navigation a [Router] takes, before or after its command runs.
 */
interface NavigationController<T> {
    fun handle(key: NavigationKey, state: NavigationState<T>, navigation: Navigation<T>)

    /**
     * Does nothing unless overridden.
     */
    fun reapplyToCurrentState(state: NavigationState<T>) {}
}
