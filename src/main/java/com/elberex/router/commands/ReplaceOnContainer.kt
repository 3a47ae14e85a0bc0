/*
 * Removes every node on the current path except the root, then adds the entry as the root's child
 * and makes it current.
 */
package com.elberex.router.commands

import com.elberex.dataset.tree.Node
import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationResult

/**
 * Keeps the root (the container) and puts the entry above it in the place of every other entry on
 * the current path.
 */
class ReplaceOnContainer<T> : NavigationCommand<T>() {
    override val key = NavigationKey.ReplaceOnContainer

    override fun checkNavigation(navigation: Navigation<T>) =
        if (navigation.entry != null && hasCurrent()) NavigationResult.Ok else NavigationResult.Refused

    override fun navigate(navigation: Navigation<T>) {
        var top = state.currentNode!!
        navigation.from = top.data
        // Walks up to the root: a path R, A, B ends as R with the new child N, and removed holds B
        // and then A.
        while (top.parent != null) {
            val parent = top.parent!!
            remove(top, navigation)
            top = parent
        }
        val node = Node(navigation.entry)
        // Other children of the root, off the current path, are kept.
        top.addChild(node)
        state.changeCurrentNodeTo(node)
    }
}
