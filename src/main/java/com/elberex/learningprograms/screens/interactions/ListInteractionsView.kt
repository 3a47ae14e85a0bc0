/*
 * Shows the video's interactions as a titled list: the presenter fills it through
 * showInteractions, and a tapped row goes back to the presenter's onInteractionClick with that
 * row's data.
 */
package com.elberex.learningprograms.screens.interactions

import com.elberex.core.data.ComponentData
import com.elberex.core.screens.ElberexListView
import com.elberex.learning_programs.R
import javax.inject.Inject

class ListInteractionsView @Inject constructor() : ElberexListView<ListInteractionsPresenter, ListInteractionsAdapter>() {

    override fun getTitle(): String = context.getString(R.string.lp2_video_interactions_button)

    override fun createAdapter() = ListInteractionsAdapter { presenter.onInteractionClick(it) }

    fun showInteractions(items: List<ComponentData>) = adapter.setData(items)
}
