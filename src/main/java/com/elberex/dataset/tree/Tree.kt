/*
 * The tree is empty exactly when root is null, and clear only drops the root.
 */
package com.elberex.dataset.tree

/**
 * A tree held by its root node.
 */
class Tree<T> {
    var root: Node<T>? = null

    fun isEmpty(): Boolean = root == null

    fun clear() {
        root = null
    }
}
