/*
 * Shows a learning-program group with a title above a horizontal list of items. It keeps the
 * WidgetGroupHolder scroll listener, but it has no click action for the group itself and it hides
 * any icons on the title.
 */
package com.elberex.core.screens.profile.progress.learning_program

import android.view.View
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.screens.profile.BaseProfileMainPresenter
import com.elberex.core.screens.profile.progress.WidgetGroupHolder
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.WidgetListComponentData

class LearningProgramHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<LearningProgramAdapter, WidgetListComponentData>(view, presenter, scrollListener) {

    private val title by lazy { itemView.findViewById<TextView>(R.id.title) }

    init {
        // All four compound drawables are cleared once, when the holder is built.
        title.setCompoundDrawables(null, null, null, null)
    }

    override fun onWidgetClick() {
    }

    override fun createAdapter(): LearningProgramAdapter {
        // The presenter is cast back to the profile presenter type the adapter needs.
        return LearningProgramAdapter(presenter = presenter as BaseProfileMainPresenter<*, *, *, *, *>)
    }

    override fun setItems(items: WidgetListComponentData) {
        // The whole WidgetListComponentData is passed to the adapter at once.
        adapter.setData(items)
    }
}
