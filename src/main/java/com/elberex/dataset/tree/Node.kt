/*
 * Keeps parent and child links consistent, so that a node never sits in two children lists.
 */
package com.elberex.dataset.tree

/**
 * A node of a [Tree]: its data, its parent (null for the root) and its children in insertion order.
 */
class Node<T>(var data: T?) {
    var parent: Node<T>? = null
        private set
    val children: MutableList<Node<T>> = ArrayList()

    fun addChild(child: Node<T>) {
        // Detaching first also means that re-adding a child to its own parent moves it to the end
        // of the list.
        child.parent?.removeChild(child)
        child.parent = this
        children.add(child)
    }

    fun removeChild(child: Node<T>) {
        if (children.remove(child)) {
            child.parent = null
        }
    }
}
