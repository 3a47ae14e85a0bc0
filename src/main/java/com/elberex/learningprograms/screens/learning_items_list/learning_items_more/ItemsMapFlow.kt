/*
 * Narrows the catalogue flow to a single category for the more screen.
 */
package com.elberex.learningprograms.screens.learning_items_list.learning_items_more

import com.elberex.core.view.ElberexToolbar
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.learningprograms.screens.learning_items_list.model.LearningCategoryUiModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

/**
 * The items of the one category the screen lists, each time the catalogue query runs again; the
 * category's name goes to [toolbar]. No category (nothing passes the filters) gives no items.
 */
internal class ItemsMapFlow(
    private val categories: Flow<List<LearningCategoryUiModel>>,
    private val toolbar: ElberexToolbar,
) : Flow<List<LearningItemModel>> {
    override suspend fun collect(collector: FlowCollector<List<LearningItemModel>>) {
        categories.collect { list ->
            val category = list.firstOrNull()
            // With no category the toolbar title is left unchanged.
            category?.let { toolbar.title = it.category.name }
            // first() suspends until the category's own items flow emits, then takes only that
            // list. Later item changes arrive only when categories emits again.
            collector.emit(category?.items?.first().orEmpty())
        }
    }
}
