/*
 * Goes up the current path to the node holding navigation.entry and removes every node above it.
 * When that entry is not on the path, the mark is handed to the current entry's nested router
 * instead.
 */
package com.elberex.router.commands

import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationResult

/**
 * Returns to the marked entry, taking off every entry above it. When the mark belongs to the
 * current entry's nested router, that router goes back to it instead.
 */
class BackToMark<T>(val mark: String) : NavigationCommand<T>() {
    override val key = NavigationKey.BackToMark

    override fun checkNavigation(navigation: Navigation<T>) =
        if (navigation.entry != null && hasCurrent()) NavigationResult.Ok else NavigationResult.Refused

    override fun navigate(navigation: Navigation<T>) {
        var node = state.currentNode
        // Entries are compared by identity, so an equal but different entry is not found.
        while (node != null && node.data !== navigation.entry) {
            node = node.parent
        }
        if (node == null) {
            // Here nothing is removed from this history and navigation.from stays null.
            state.currentNode?.data?.router?.back(mark)
            return
        }
        var top = state.currentNode!!
        navigation.from = top.data
        // Removes from the top down: for a path A, B, C, D going back to B, D goes first, then C.
        while (top !== node) {
            val parent = top.parent!!
            remove(top, navigation)
            top = parent
        }
        state.changeCurrentNodeTo(node)
    }
}
