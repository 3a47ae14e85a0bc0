/*
 * The click listener of the more screen's tag chips. It reads the id, title and selected
 * components that TagsCollector puts on each chip, sends the matching analytics event, then calls
 * the screen's view model.
 */
package com.elberex.learningprograms.screens.learning_items_list.learning_items_more

import com.elberex.categories.data.model.TagModel
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.lazyInject
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService

/** A tap on a tag chip filters the list by it; a tap on the chosen one clears the tag. */
internal class TagsAdapterListener(private val screen: LearningItemsMoreScreen) : OnComponentClickListener {
    private val analyticService: LearningProgramsAnalyitcService by lazyInject()

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // A chip without an IdComponent is ignored, and no event is sent.
        val id = item[IdComponent::class.java]?.id ?: return
        // IsSelectedComponent marks the chosen chip, as TagsCollector sets it.
        if (item.contains(IsSelectedComponent)) {
            analyticService.sendTagCancelEvent()
            screen.viewModel.onTagClearClick()
        } else {
            analyticService.sendTagClickEvent()
            // A chip without a title gives the tag an empty name.
            screen.viewModel.onTagClick(TagModel(id, item[TitleComponent::class.java]?.title.orEmpty()))
        }
    }
}
