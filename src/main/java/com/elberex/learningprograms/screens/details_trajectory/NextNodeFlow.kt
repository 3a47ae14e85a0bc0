/*
 * Adapts a Boolean trigger flow into a flow of next-node models. Each collection subscribes to the
 * trigger and passes every trigger value to a new NextNodeFlowCollector bound to the given module
 * and item.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NextNodeFlow(
    private val flow: Flow<Boolean>,
    private val viewModel: TrajectoryDetailsViewModel,
    private val moduleId: Int,
    private val id: Int,
) : Flow<LearningItemNextNodeModel> {

    override suspend fun collect(collector: FlowCollector<LearningItemNextNodeModel>) {
        flow.collect(
            NextNodeFlowCollector(collector, viewModel, moduleId, id)
        )
    }
}
