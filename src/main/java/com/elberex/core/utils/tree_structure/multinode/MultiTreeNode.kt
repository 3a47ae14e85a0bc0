/*
 * Builds trees by attaching nodes to parents; each node knows its parent and can walk its own
 * subtree.
 */
package com.elberex.core.utils.tree_structure.multinode

/**
 * A node of a tree whose nodes have any number of children. Iterating a node walks it and all its
 * descendants, depth first, parents before their children.
 */
class MultiTreeNode<T>(private val data: T) : Iterable<MultiTreeNode<T>> {

    private val children = mutableListOf<MultiTreeNode<T>>()

    var parent: MultiTreeNode<T>? = null
        private set

    fun data(): T = data

    fun add(child: MultiTreeNode<T>) {
        // The parent link is set here and nowhere else.
        child.parent = this
        children.add(child)
    }

    /**
     * Returns the live list, typed as read-only.
     */
    fun children(): List<MultiTreeNode<T>> = children

    /** The top nodes of the tree this node holds (its children). */
    fun root(): List<MultiTreeNode<T>> = children

    /** How deep the node is: 0 for a node without a parent. */
    fun depth(): Int = parent?.let { it.depth() + 1 } ?: 0

    /**
     * The whole subtree is collected into a list first, so the walk is a snapshot: A with children
     * B (whose child is D) and C yields A, B, D, C.
     */
    override fun iterator(): Iterator<MultiTreeNode<T>> =
        (listOf(this) + children.flatMap { it.toList() }).iterator()
}
