/*
 * Swaps the current node for a new node holding the entry, in the same place. It refuses without
 * an entry or a current node.
 */
package com.elberex.router.commands

import com.elberex.dataset.tree.Node
import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationResult

/** Puts the entry in the place of the current one. */
class Replace<T> : NavigationCommand<T>() {
    override val key = NavigationKey.Replace

    override fun checkNavigation(navigation: Navigation<T>) =
        if (navigation.entry != null && hasCurrent()) NavigationResult.Ok else NavigationResult.Refused

    override fun navigate(navigation: Navigation<T>) {
        val current = state.currentNode!!
        val parent = current.parent
        navigation.from = current.data
        remove(current, navigation)
        val node = Node(navigation.entry)
        // At the root, the new node becomes the tree's root; otherwise it goes under the old
        // parent, so A, B, C with C replaced by D gives A, B, D.
        if (parent == null) state.history.root = node else parent.addChild(node)
        state.changeCurrentNodeTo(node)
    }
}
