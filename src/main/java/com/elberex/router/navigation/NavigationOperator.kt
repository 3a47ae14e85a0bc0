/*
 * Hook consulted with each navigation's key and state. Returning Stop keeps the command from
 * running, and the reapply hook does nothing by default.
 */
package com.elberex.router.navigation

/**
 * May stop a navigation before its command runs.
 */
interface NavigationOperator<T> {
    fun handleNavigation(key: NavigationKey, state: NavigationState<T>, navigation: Navigation<T>): NavigationResult

    fun reapplyToCurrentState(state: NavigationState<T>) {}
}
