/*
 * Binds one discover card: its image, name, like count and view count, with each counter marked
 * selected from its flag and passed colorList through setTint. Taps on the card and on the like
 * counter both go to the dashboard listener under the discover key. The card tap passes the item's
 * id. The like tap passes the item together with a callback that rebinds this holder.
 */
package com.elberex.profile.screens.dashboard.adapter.discover

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.core.R
import com.elberex.core.setTint
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.results_widget.Discover
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

internal class DiscoverItemHolder(
    val view: View,
    clickListener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHolder<Discover>(view) {

    /**
     * These lookups run lazily on first use, though the likes listener in init forces the likes
     * lookup during construction.
     */
    private val image by lazy { itemView.findViewById<ElberexImageView>(R.id.image) }
    private val name by lazy { itemView.findViewById<TextView>(R.id.name) }
    private val likes by lazy { itemView.findViewById<TextView>(R.id.like_count) }
    private val views by lazy { itemView.findViewById<TextView>(R.id.watch_count) }

    private val colorList: ColorStateList? = ContextCompat.getColorStateList(
        itemView.context,
        R.color.selector_secondary_toggle
    )

    init {
        itemView.setOnClickListener {
            actualData?.let { clickListener.onWidgetClick("discover", it.id, null) }
        }
        likes.setOnClickListener {
            actualData?.let {
                // Callback re-binds the holder with the updated item
                val callback = { discover: Discover -> onBind(discover) }
                clickListener.onWidgetClick(
                    "discover",
                    null,
                    DiscoverPair(it, callback)
                )
            }
        }
    }

    override fun onBind(actualData: Discover) {
        super.onBind(actualData)
        image.setImage(actualData.image)
        name.text = actualData.name
        likes.text = actualData.likes.toString()
        // Only liked = 1 marks the counter selected, while 0 or any other value clears it. The
        // same rule applies to viewed below.
        likes.isSelected = actualData.liked == 1
        likes.setTint(colorList)
        views.text = actualData.views.toString()
        views.isSelected = actualData.viewed == 1
        views.setTint(colorList)
    }
}
