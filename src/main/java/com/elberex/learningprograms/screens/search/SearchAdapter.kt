/*
 * Feeds search results into an expandable list. Items flagged as a group get a SearchGroupHolder
 * header, and every other item gets a clickable material row wrapped for the expandable adapter.
 * The type returned by getItemViewType decides which holder onCreateViewHolder builds. Group
 * headers receive this adapter as their expand listener. The minimum number of items visible in a
 * collapsed section comes from the app configuration.
 */
package com.elberex.learningprograms.screens.search

import android.view.ViewGroup
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.components.ExpandableComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.core.view.adapters.materials.MaterialItemComponentHolder
import com.elberex.learning_programs.R
import com.elberex.screens.types.base.presenter.Presenter

class SearchAdapter(private val clickListener: OnComponentClickListener) : ExpandableComponentAdapter() {
    private val configurationManager = BaseApp.getApplication()
        .assembly
        .getInstance(ConfigurationManager::class.java)

    companion object {
        // Passed as the click argument when a group header's expand toggle is tapped, so the click
        // listener can tell it apart from ordinary item clicks.
        const val ACTION_SHOW_ALL_CLICK = "show_all"
        const val GROUP = 1
        const val ITEM = 2

    }

    init {
        setHasStableIds(true)
        setMinimalVisibleItems(configurationManager.configuration.minSectionCount)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ExpandableViewHolder<Presenter<*, *, *, *>> {

        // Any type other than GROUP, including ITEM, gets the material row.
        return if (type == GROUP) {
            SearchGroupHolder(
                inflateView(parent, R.layout.item_search_group_holder),
                clickListener,
                this
            )
        } else {
            WrapperExpandableHolder(
                MaterialItemComponentHolder(
                    inflateView(parent, com.elberex.core.R.layout.item_material_clickable),
                    clickListener
                )
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getVisibleItems()[position] as ComponentData
        return if (item.contains(IsGroupComponent)) {
            GROUP
        } else {
            ITEM
        }
    }

    override fun onBindViewHolder(holder: ExpandableViewHolder<Presenter<*, *, *, *>>, position: Int) {
        super.onBindViewHolder(holder, position)
    }
}
