/*
 * On each updatedAt value, fetches the module's nodes on the IO dispatcher, triggers a node-list
 * reload and then signals downstream.
 */
package com.elberex.learningprograms.screens.details_trajectory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class NodesUpdatesFlowCollector(
    private val collector: FlowCollector<Unit>,
    private val viewModel: TrajectoryDetailsViewModel,
    private val moduleId: Int,
    private val id: Int,
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        kotlin.runCatching {
            withContext(Dispatchers.IO) {
                viewModel.repository.fetchNodes(moduleId, id)
            }
            // Runs only after a successful fetch, so collectors of getNodesList re-read the list.
            viewModel.requestNodesFlow.emit(true)
        }.onFailure { t ->
            t.printStackTrace()
        }
        // Emitted even when the fetch failed, so each value yields exactly one Unit.
        collector.emit(Unit)
    }
}
