/*
 * Holds the group filter tree as a single instance, so the view model can build the tree and read
 * choices from it. clear() replaces the whole tree, addRoot() appends a top-level node for each
 * group whose subgroups are loaded, and selectedIds() collects the checked groups.
 */
package com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group

import com.elberex.core.data.FilterState
import com.elberex.core.utils.tree_structure.multinode.MultiTreeNode
import javax.inject.Singleton

/**
 * The group filter tree of the team list: its top holds the root group (id 0), under which
 * BuildGroupTreeHelper attaches the groups it loads, and a root for each group whose subgroups are loaded.
 */
@Singleton
class GroupFilterRepository {

    /**
     * Replaced rather than emptied by clear(), so a node fetched before no longer belongs to the
     * current tree.
     */
    private var tree = newTree()

    fun fetch(): MultiTreeNode<GroupFilterBody> = tree

    /** Starts over with the root group alone. */
    fun clear() {
        // Called at the start of every load, so a tree built for another manager does not carry
        // over.
        tree = newTree()
    }

    /** Adds a root for the subgroups of [groupId], which BuildGroupTreeHelper(groupId) fills. */
    fun addRoot(groupId: Int) =
        tree.add(MultiTreeNode(GroupFilterBody(groupId, groupId, groupId, "", false, true, false, false, FilterState.UNCHECKED)))

    /** The groups chosen in the tree (their idUur). */
    fun selectedIds(): List<Int> =
        tree.drop(1).filter { it.data().filterState == FilterState.CHECKED }.mapNotNull { it.data().idUur }.filter { it != ROOT_ID }

    /**
     * The top node has null ids; its first child is the root group, and both start unchecked.
     */
    private fun newTree() = MultiTreeNode(
        GroupFilterBody(null, null, ROOT_ID, "", false, true, false, false, FilterState.UNCHECKED)
    ).apply {
        // The root group's id, idUur and parentId are all ROOT_ID. selectedIds drops ROOT_ID, so a
        // checked root group is never sent as a chosen group.
        add(MultiTreeNode(GroupFilterBody(ROOT_ID, ROOT_ID, ROOT_ID, "", false, true, false, false, FilterState.UNCHECKED)))
    }

    companion object {
        /** The id of the root group: the company's top groups are its subgroups. */
        const val ROOT_ID = 0
    }
}
