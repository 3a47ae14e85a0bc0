/*
 * Turns each trigger into a next-node lookup for one module and item, and ignores the Boolean
 * value itself.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.learningprograms.data.model.LearningItemNextNodeModel
import kotlinx.coroutines.flow.FlowCollector

internal class NextNodeFlowCollector(
    private val collector: FlowCollector<LearningItemNextNodeModel>,
    private val viewModel: TrajectoryDetailsViewModel,
    private val moduleId: Int,
    private val id: Int,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Any exception from the repository becomes null, so a failed lookup emits nothing and the
        // collection keeps running.
        val nextNode = kotlin.runCatching {
            viewModel.repository.getNextNode(moduleId, id)
        }.getOrNull()
        if (nextNode != null) {
            collector.emit(nextNode)
        }
    }
}
