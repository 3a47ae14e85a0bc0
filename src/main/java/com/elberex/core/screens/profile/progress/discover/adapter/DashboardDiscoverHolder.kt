/*
 * Shows one Discover entry as a row with an image, a name, a like count and a view count. Clicking
 * the row or the like count reports it to the presenter under the "discover" key. For a like click
 * it also passes a callback that redraws the like count from the Discover it is handed.
 */
package com.elberex.core.screens.profile.progress.discover.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.core.R
import com.elberex.core.setTint
import com.elberex.core.screens.profile.BaseProfileMainPresenter
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.results_widget.Discover
import com.elberex.screens.android.screen.list.ScreenViewHolder

class DashboardDiscoverHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ScreenViewHolder<Discover, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

    private val image by lazy { itemView.findViewById<ElberexImageView>(R.id.image) }
    private val name by lazy { itemView.findViewById<TextView>(R.id.name) }
    private val like by lazy { itemView.findViewById<TextView>(R.id.like_count) }
    private val watch by lazy { itemView.findViewById<TextView>(R.id.watch_count) }
    /**
     * Loaded once when the holder is built, unlike the lazy views. It is nullable, and the same
     * list is used to tint both counters.
     */
    private val colorList: ColorStateList? = ContextCompat.getColorStateList(itemView.context, R.color.selector_secondary_toggle)

    init {
        // The listeners read actualData when the click happens, not when they are registered, so
        // they use the item bound at that moment.
        itemView.setOnClickListener {
            // Sends only the item id. The third argument is null, which sets this apart from the
            // like click below.
            presenter.onWidgetClick("discover", actualData.id, null)
        }
        like.setOnClickListener {
            // The lambda changes only the like counter. For example, a Discover with liked = 1 and
            // likes = 5 shows "5" selected.
            presenter.onWidgetClick("discover", null, DiscoverPair(actualData) { discover ->
                like.isSelected = discover.liked == 1
                like.text = discover.likes.toString()
            })
        }
    }

    override fun refreshState(item: Discover) {
        image.setImage(item.image)
        name.text = item.name

        like.text = item.likes.toString()
        // Only the value 1 selects the counter. A value of 0, or any other value, leaves it
        // unselected.
        like.isSelected = item.liked == 1
        like.setTint(colorList)

        watch.text = item.views.toString()
        watch.isSelected = item.viewed == 1
        watch.setTint(colorList)
    }
}
