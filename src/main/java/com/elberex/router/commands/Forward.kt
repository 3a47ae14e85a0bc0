/*
 * Pushes the entry as a new child of the current node and makes it current. It refuses without an
 * entry or a current node.
 */
package com.elberex.router.commands

import com.elberex.dataset.tree.Node
import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationResult

/** Puts the entry on top of the current one. */
class Forward<T> : NavigationCommand<T>() {
    override val key = NavigationKey.Forward

    override fun checkNavigation(navigation: Navigation<T>) =
        if (navigation.entry != null && hasCurrent()) NavigationResult.Ok else NavigationResult.Refused

    override fun navigate(navigation: Navigation<T>) {
        val current = state.currentNode!!
        // The previous entry stays in the tree: only from is set, and removed stays empty.
        navigation.from = current.data
        val node = Node(navigation.entry)
        current.addChild(node)
        state.changeCurrentNodeTo(node)
    }
}
