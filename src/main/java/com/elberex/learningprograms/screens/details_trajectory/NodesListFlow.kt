/*
 * Adapts a Boolean trigger flow into a flow of node lists. Each collection wraps the downstream
 * collector in a NodesListFlowCollector, so every trigger produces one newly read list for the
 * module and item.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.learningprograms.data.models.LearningNodeModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NodesListFlow(
    private val flow: Flow<Boolean>,
    private val viewModel: TrajectoryDetailsViewModel,
    private val moduleId: Int,
    private val id: Int,
) : Flow<List<LearningNodeModel>> {

    override suspend fun collect(collector: FlowCollector<List<LearningNodeModel>>) {
        flow.collect(
            NodesListFlowCollector(collector, viewModel, moduleId, id)
        )
    }
}
