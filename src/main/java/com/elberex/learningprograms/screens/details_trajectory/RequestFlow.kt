/*
 * Adapts a Boolean trigger flow into a flow of item models. Each collection hands every trigger to
 * a new RequestFlowCollector, which reads the item and updates the view model's state flows.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.learningprograms.data.models.LearningItemModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RequestFlow(
    private val flow: Flow<Boolean>,
    private val viewModel: TrajectoryDetailsViewModel,
    private val moduleId: Int,
    private val id: Int,
) : Flow<LearningItemModel> {

    override suspend fun collect(collector: FlowCollector<LearningItemModel>) {
        flow.collect(
            RequestFlowCollector(collector, viewModel, moduleId, id)
        )
    }
}
