/*
 * Pops the current entry. It refuses when there is no current entry or the current node is the
 * root; otherwise it removes the node and makes its parent current.
 */
package com.elberex.router.commands

import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationResult

/** Takes the current entry off and returns to its parent. */
class Back<T> : NavigationCommand<T>() {
    override val key = NavigationKey.Back

    override fun checkNavigation(navigation: Navigation<T>) =
        if (hasCurrent() && state.currentNode!!.parent != null) NavigationResult.Ok else NavigationResult.Refused

    override fun navigate(navigation: Navigation<T>) {
        val current = state.currentNode!!
        val parent = current.parent!!
        // Recorded before the removal so the controller can hide the screen that was showing.
        navigation.from = current.data
        remove(current, navigation)
        state.changeCurrentNodeTo(parent)
    }
}
