/*
 * Removes the whole current path, root included, and starts the tree again with the entry as its
 * root; unlike the other commands, it needs no current node.
 */
package com.elberex.router.commands

import com.elberex.dataset.tree.Node
import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationResult

/** Drops the whole history and starts a new one with the entry as its root. */
class SetRoot<T> : NavigationCommand<T>() {
    override val key = NavigationKey.NewRoot

    override fun checkNavigation(navigation: Navigation<T>) =
        if (navigation.entry != null) NavigationResult.Ok else NavigationResult.Refused

    override fun navigate(navigation: Navigation<T>) {
        // With an empty history, from stays null and nothing is removed.
        var top = state.currentNode
        navigation.from = top?.data
        while (top != null) {
            val parent = top.parent
            // Removing the root clears history.root, which is set again below.
            remove(top, navigation)
            top = parent
        }
        val node = Node(navigation.entry)
        state.history.root = node
        state.changeCurrentNodeTo(node)
    }
}
