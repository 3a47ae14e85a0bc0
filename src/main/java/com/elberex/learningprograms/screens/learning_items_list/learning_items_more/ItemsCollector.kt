/*
 * The collector that the more screen attaches to its items flow. Each emitted list goes to the
 * items adapter from the collecting coroutine.
 */
package com.elberex.learningprograms.screens.learning_items_list.learning_items_more

import com.elberex.learningprograms.data.models.LearningItemModel
import kotlinx.coroutines.flow.FlowCollector

/** Hands each list of the category's items to the screen's list. */
internal class ItemsCollector(private val screen: LearningItemsMoreScreen) : FlowCollector<List<LearningItemModel>> {
    override suspend fun emit(value: List<LearningItemModel>) {
        screen.itemsAdapter.submitData(value)
    }
}
