/*
 * Passes every emitted list of learning nodes unchanged to LearningNodesAdapter.submitData, with
 * no filtering done here.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.learningprograms.data.models.LearningNodeModel
import kotlinx.coroutines.flow.FlowCollector

internal class NodesCollector(
    private val nodesAdapter: LearningNodesAdapter
): FlowCollector<List<LearningNodeModel>> {
    override suspend fun emit(value: List<LearningNodeModel>) {
        nodesAdapter.submitData(value)
    }
}
