/*
 * Holds a router's history tree and marks which node is current; commands change the tree and move
 * the current node.
 */
package com.elberex.router.navigation

import com.elberex.dataset.tree.Node
import com.elberex.dataset.tree.Tree
import com.elberex.router.StackEntry

/**
 * A router's history tree and its current node.
 */
class NavigationState<T> {
    val history = Tree<StackEntry<T>>()
    var currentNode: Node<StackEntry<T>>? = null
        /**
         * Only changeCurrentNodeTo moves it.
         */
        private set

    val root: Node<StackEntry<T>>? get() = history.root

    fun isRootEmpty(): Boolean = isEmpty(history.root)

    fun isCurrentNodeEmpty(): Boolean = isEmpty(currentNode)

    /**
     * A node counts as empty when it is null or carries no entry.
     */
    fun isEmpty(node: Node<StackEntry<T>>?): Boolean = node?.data == null

    fun changeCurrentNodeTo(node: Node<StackEntry<T>>?) {
        currentNode = node
    }
}
