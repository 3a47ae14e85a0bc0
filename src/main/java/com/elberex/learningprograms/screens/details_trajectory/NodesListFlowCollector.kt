/*
 * Reads the node list from the repository on every trigger and passes it straight down, ignoring
 * the Boolean. Unlike the next-node lookup, a repository exception propagates and ends the
 * collection.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.learningprograms.data.models.LearningNodeModel
import kotlinx.coroutines.flow.FlowCollector

internal class NodesListFlowCollector(
    private val collector: FlowCollector<List<LearningNodeModel>>,
    private val viewModel: TrajectoryDetailsViewModel,
    private val moduleId: Int,
    private val id: Int,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        collector.emit(
            viewModel.repository.getNodes(moduleId, id)
        )
    }
}
