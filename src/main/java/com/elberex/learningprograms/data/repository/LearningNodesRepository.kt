/*
 * Loads a track's nodes from the server into the local table and reads them back from it; the
 * table is the only source for getNodes and the offline map.
 */
package com.elberex.learningprograms.data.repository

import com.elberex.categories.data.successOrThrow
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.api.LearningItemsApi
import com.elberex.learningprograms.data.db.providers.LearningNodesProvider
import com.elberex.learningprograms.data.db.tables.LearningNodeTable

/** The nodes of tracks: [fetch] replaces a track's stored nodes with the server's. */
class LearningNodesRepository internal constructor(
    private val api: LearningItemsApi,
    private val db: LearningNodesProvider,
) {
    suspend fun fetch(moduleId: Int, id: Int) {
        // A reply without nodes is treated as an empty list, which leaves the track with no stored
        // nodes after the delete below.
        val nodes = api.getNodes(LearningItemId["trajectory", id], moduleId).successOrThrow().nodes.orEmpty()
        // The request comes first, so a failed fetch throws before anything is deleted and the old
        // nodes stay.
        db.deleteByParentId(id)
        db.addList(nodes.map { LearningNodeTable(id, it) })
    }

    /** The stored nodes of track [id], in order. */
    fun getNodes(id: Int): List<LearningNodeTable> = db.getList(id)

    /** For each track of [ids] with stored nodes: whether every node can be taken offline. */
    fun getNodesOfflineMap(ids: List<Int>): Map<Int, Boolean> =
        ids.associateWith { db.getList(it) }
            .filterValues { it.isNotEmpty() }
            .mapValues { (_, nodes) -> nodes.all { it.isOfflineAvailable } }
}
