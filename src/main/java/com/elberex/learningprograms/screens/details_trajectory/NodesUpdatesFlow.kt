/*
 * Adapts a flow of updatedAt values into a flow of Unit signals. Each value goes to a
 * NodesUpdatesFlowCollector, which refreshes the nodes before it signals.
 */
package com.elberex.learningprograms.screens.details_trajectory

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NodesUpdatesFlow(
    private val flow: Flow<Int>,
    private val viewModel: TrajectoryDetailsViewModel,
    private val moduleId: Int,
    private val id: Int,
) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(
            NodesUpdatesFlowCollector(collector, viewModel, moduleId, id)
        )
    }
}
