/*
 * Supplies the rows of the favorites list. Each row is a FavoriteListHolder inflated from
 * item_favorite_list_holder and wired to this adapter's own presenter, not the one passed in.
 * Single rows can be removed by position.
 */
package com.elberex.profile.screens.favorites

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.profile.R
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

internal class FavoriteMaterialsListAdapter @Inject constructor(
        val presenter: FavoriteMaterialsListPresenter
) : ComponentAdapter() {

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: Presenter<*, *, *, *>): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return FavoriteListHolder(inflateView(parent, R.layout.item_favorite_list_holder), this.presenter) as ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>
    }

    /**
     * The position must be inside items, or removeAt throws. The one-item range notification
     * animates only that row away.
     */
    fun deleteItem(position : Int) {
        items.removeAt(position)
        notifyItemRangeRemoved(position, 1)
    }

}
