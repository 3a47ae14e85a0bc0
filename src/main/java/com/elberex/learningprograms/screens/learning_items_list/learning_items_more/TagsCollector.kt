/*
 * Turns each list of TagUiModel into chip data for the screen's tags adapter. It sets the whole
 * list again on every emission.
 */
package com.elberex.learningprograms.screens.learning_items_list.learning_items_more

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.learningprograms.screens.learning_items_list.model.TagUiModel
import kotlinx.coroutines.flow.FlowCollector

/** Shows the tags of the listed items as the chips above the list, the chosen one checked. */
internal class TagsCollector(private val screen: LearningItemsMoreScreen) : FlowCollector<List<TagUiModel>> {
    override suspend fun emit(value: List<TagUiModel>) {
        screen.tagsAdapter.setItems(value.map { tag ->
            ComponentData {
                +IdComponent(tag.tag.id)
                +TitleComponent(tag.tag.name)
                // Only the chosen tag gets IsSelectedComponent, and TagsAdapterListener reads it
                // to decide between clearing and choosing.
                if (tag.isSelected) +IsSelectedComponent
            }
        })
    }
}
