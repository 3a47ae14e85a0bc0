/*
 * Feeds each list a category's item flow emits into that row's inner adapter and, once the diff is
 * applied and the shared flag is still set, scrolls the row to its start and clears the flag.
 */
package com.elberex.learningprograms.screens.learning_items_list

import com.elberex.learningprograms.data.models.LearningItemModel

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class CategoryItemsCollector(
    private val holder: LearningItemsListAdapter.CategoryHolder,
    private val resetScroll: Ref.BooleanRef,
) : FlowCollector<List<LearningItemModel>> {

    override suspend fun emit(value: List<LearningItemModel>) {
        holder.adapter.submitData(value) {
            if (resetScroll.element) {
                holder.resetScroll()
                resetScroll.element = false
            }
        }
    }
}
