/*
 * Base of the history commands. Each one gets the shared state, checks a navigation, and then runs
 * it, filling from and removed so controllers know what changed.
 */
package com.elberex.router.commands

import com.elberex.dataset.tree.Node
import com.elberex.router.StackEntry
import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationResult
import com.elberex.router.navigation.NavigationState

/**
 * One change of a router's history: it first checks a navigation, then applies it to the state it
 * was given with [setEnvironment].
 */
abstract class NavigationCommand<T> {
    /**
     * Must be set with setEnvironment before check or navigate; otherwise reading it throws.
     */
    protected lateinit var state: NavigationState<T>

    abstract val key: NavigationKey

    fun setEnvironment(state: NavigationState<T>) {
        this.state = state
    }

    abstract fun checkNavigation(navigation: Navigation<T>): NavigationResult

    abstract fun navigate(navigation: Navigation<T>)

    /**
     * A current node that carries no entry counts as none.
     */
    protected fun hasCurrent(): Boolean = !state.isCurrentNodeEmpty()

    /** Takes [node] off its parent (or the tree, for the root) and records it as removed. */
    protected fun remove(node: Node<StackEntry<T>>, navigation: Navigation<T>) {
        val parent = node.parent
        if (parent == null) {
            // Removing the root empties the tree.
            state.history.root = null
        } else {
            parent.removeChild(node)
        }
        // Removed entries collect in the order they are taken off, for the controller to destroy.
        node.data?.let { navigation.removed.add(it) }
    }
}
