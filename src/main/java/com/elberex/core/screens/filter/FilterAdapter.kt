/*
 * Maps each row's type id to a holder. Headers and footers share TitleHolder with different
 * layouts, type 5 gets the select-option holder, and every other type gets a plain option holder.
 * Both option holders send clicks to the one listener given here, which the filter view supplies
 * as its presenter.
 */
package com.elberex.core.screens.filter

import android.view.ViewGroup
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.adapters.u441omponent_holders.TitleHolder
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/** The rows of the filter screen, by their TypeIdComponent (see [BaseFilterFactory]). */
class FilterAdapter(private val clickListener: OnComponentClickListener) : ComponentAdapter() {

    override fun getItemViewType(position: Int): Int =
        getItem(position)[TypeIdComponent::class.java]?.typeId ?: BaseFilterFactory.TYPE_HEADER

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> = when (type) {
        BaseFilterFactory.TYPE_HEADER -> TitleHolder(inflateView(parent, R.layout.item_filter_header))
        BaseFilterFactory.TYPE_FOOTER -> TitleHolder(inflateView(parent, R.layout.item_filter_footer))
        TYPE_SELECT -> FilterSelectOptionHolder(inflateView(parent, R.layout.item_filter_select_option), clickListener)
        else -> FilterOptionHolder(inflateView(parent, R.layout.item_filter_option), clickListener)
    }

    private companion object {
        /** Options picked elsewhere (FilterGroup type 4). */
        const val TYPE_SELECT = 5
    }
}
