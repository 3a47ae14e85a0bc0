/*
 * Fetches a manager's group hierarchy from the API page by page, turns each group into
 * GroupFilterBody entries and attaches them as nodes to the tree held by GroupFilterRepository.
 * build() is the entry point: init() fills initList from the fetched groups, then
 * addChildRecursively() moves those entries into the tree, starting from the repository root node
 * whose id equals groupId. A root group with users, and any group with both users and subgroups,
 * also gets an extra entry titled from a string resource, with isParentInList set to true. The
 * repository's tree is changed in place and nothing is returned.
 */
package com.elberex.myteam.screens.employees_filter.filters_repositories.helpers

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.data.FilterState
import com.elberex.core.string
import com.elberex.core.toBoolean
import com.elberex.core.utils.tree_structure.multinode.MultiTreeNode
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group.GroupFilterRepository
import com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group.GroupFilterBody
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.filter.HierarchyGroupDto

/**
 * groupId selects both the hierarchy to request and the repository root node that receives the
 * entries; managerId is only passed through to the API.
 */
class BuildGroupTreeHelper(
    private val groupId: Int,
    private val managerId: Int
) {

    /**
     * All three dependencies are taken from the application assembly when the helper is
     * constructed.
     */
    private val apiService = BaseApp.application.assembly.getInstance(
        MyTeamApiService::class.java
    )

    private val groupFilterRepository = BaseApp.application.assembly.getInstance(
        GroupFilterRepository::class.java
    )

    private val context = BaseApp.application.assembly.getInstance(Context::class.java)

    /**
     * Entries not yet placed in the tree; init() replaces it and addChildRecursively() empties it
     * one entry at a time.
     */
    private var initList: MutableList<GroupFilterBody> = mutableListOf()

    /**
     * Checks only the repository's root level and returns the first node whose data id equals
     * groupId, or null. It is looked up again after every insertion.
     */
    private fun getCurrentRoot(): MultiTreeNode<GroupFilterBody>? {
        groupFilterRepository.fetch().root().forEach {
            if (it.data().id == groupId) {
                return it as MultiTreeNode<GroupFilterBody>
            }
        }
        return null
    }

    private suspend fun getFullFlatHierarchy(): Pair<MutableList<HierarchyGroupDto>, HierarchyGroupDto?> {
        val result: MutableList<HierarchyGroupDto> = mutableListOf()

        var currentPage = 1
        var rootGroup: HierarchyGroupDto? = null

        // The first request passes 0 as the page, and only this response's pagination metadata
        // decides how many more pages follow.
        val response = apiService.getHierarchy(
            managerId,
            groupId,
            0,
        )

        // When success is null nothing is collected, so the result is an empty list and a null
        // root.
        response.success?.let { body ->
            body.groups?.forEach {
                result.add(it)
            }
            rootGroup = body.rootGroup
            body.meta?.pagination?.pagesCount?.let { pagesCount ->
                if (pagesCount > 1) {
                    // Runs pagesCount - 1 more requests, so with pagesCount = 3 it fetches pages 2
                    // and 3 after the first response.
                    while (currentPage++ != pagesCount) {
                        val localResponse = apiService.getHierarchy(
                            managerId,
                            groupId,
                            currentPage,
                        )
                        localResponse.success?.let { localBody ->
                            localBody.groups?.forEach {
                                result.add(it)
                            }
                        }
                    }
                }
            }
        }
        return result to rootGroup
    }

    private suspend fun init() {
        val bodyList: MutableList<GroupFilterBody> = mutableListOf()
        val (flat, rootGroup) = getFullFlatHierarchy()
        // The root group never gets a regular entry, only the users entry, and that only when its
        // hasUsers flag converts to true.
        rootGroup?.let { root ->
            if (root.hasUsers?.toBoolean() == true) {
                bodyList.add(
                    GroupFilterBody(
                        id = rootGroup?.id,
                        idUur = rootGroup?.id,
                        parentId = groupId,
                        title = getParentInListName(rootGroup?.name),
                        isParentInList = true,
                        hasChildren = false,
                        hasUsers = rootGroup?.hasUsers?.toBoolean(),
                        isSelectedSelf = false,
                        filterState = FilterState.UNCHECKED,
                    )
                )
            }
        }
        // Every entry gets parentId = groupId. For example, a root with users plus three groups,
        // one of which has both users and subgroups, yields 1 + 2 + 1 + 1 = 5 entries.
        flat.forEach { group ->
            // A group with both users and subgroups also gets a separate "users in group" entry
            if (group.hasUsers.toBoolean() && group.hasChildren.toBoolean()) {
                bodyList.add(
                    GroupFilterBody(
                        id = group.id,
                        idUur = group.id,
                        parentId = groupId,
                        title = getParentInListName(group.name),
                        isParentInList = true,
                        hasChildren = false,
                        hasUsers = group.hasUsers?.toBoolean(),
                        isSelectedSelf = false,
                        filterState = FilterState.UNCHECKED,
                    )
                )
                // Regular entries store the group's parentId in id and the group's own id in
                // idUur.
                bodyList.add(
                    GroupFilterBody(
                        id = group.parentId,
                        idUur = group.id,
                        parentId = groupId,
                        title = group.name,
                        isParentInList = false,
                        hasChildren = group.hasChildren.toBoolean(),
                        hasUsers = group.hasUsers.toBoolean(),
                        isSelectedSelf = false,
                        filterState = FilterState.UNCHECKED,
                    )
                )
            } else {
                bodyList.add(
                    GroupFilterBody(
                        id = group.parentId,
                        idUur = group.id,
                        parentId = groupId,
                        title = group.name,
                        isParentInList = false,
                        hasChildren = group.hasChildren.toBoolean(),
                        hasUsers = group.hasUsers.toBoolean(),
                        isSelectedSelf = false,
                        filterState = FilterState.UNCHECKED,
                    )
                )
            }
        }
        initList = bodyList
    }

    suspend fun build() {
        init()
        // An empty list leaves the tree untouched. A missing root node also attaches nothing,
        // because addChildRecursively skips a null parent.
        if (initList.isEmpty()) return
        addChildRecursively(getCurrentRoot())
    }

    // Moves matching bodies from initList into the tree, restarting from the current root after each insertion
    private fun addChildRecursively(parent: MultiTreeNode<GroupFilterBody>?) {
        if (initList.isEmpty()) return
        parent?.forEach {
            // Every pending entry's parentId is groupId, so this matches a visited node whose id
            // equals groupId and whose own isParentInList is false. first then takes the earliest
            // pending entry, so entries are added in initList order.
            if (initList.any { node -> it.data().id == node.parentId && it.data().isParentInList == false }) {
                val child = initList.first { node -> it.data().id == node.parentId }
                val newNode = MultiTreeNode(child)
                it.add(newNode)
                initList.remove(child)
                // Each call removes one entry, so the nested calls go at most as deep as initList
                // was long.
                addChildRecursively(getCurrentRoot())
            }
        }
    }

    /**
     * Fills the users-in-group string resource with the group name, which may be null.
     */
    private fun getParentInListName(data: String?): String =
        string(context, R.string.common_users_in_group_s_text, data)
}
