/*
 * Shows the user's rating entry: name, avatar, place and points. All views are looked up once,
 * when the holder is built. onBind then fills them from the bound WidgetData, which must be a
 * RatingData.
 */
package com.elberex.profile.screens.dashboard.adapter.rating

import android.view.View
import android.widget.TextView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.quantityString
import com.elberex.core.R
import com.elberex.core.view.image.ElberexImageView
import com.elberex.core.view.results_widget.RatingData
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class RatingWidgetHolder(
    view: View,
    val clickListener: DashboardAdapter.WidgetClickListener,
) : CommonWidgetHolder<WidgetData>(view) {

    private val pointsText: TextView = itemView.findViewById(R.id.user_points_text)
    private val avatar: ElberexImageView = itemView.findViewById(R.id.user_avatar)
    private val place: TextView = itemView.findViewById(R.id.user_place)
    private val points: TextView = itemView.findViewById(R.id.user_points)
    private val name: TextView = itemView.findViewById(R.id.user_name)

    override fun onBind(actualData: WidgetData) {
        super.onBind(actualData)
        // The adapter must bind only RatingData here, because this cast throws for any other
        // WidgetData type.
        val ratingData = actualData as RatingData
        name.text = ratingData.name
        avatar.image = Image(ratingData.avatar)
        // The place is the format argument of the string resource, so place 3 fills its
        // placeholder with 3.
        place.text = itemView.context.getString(R.string.dashboard_rating_place_text, ratingData.place)
        points.text = ratingData.points.toString()
        // The points view shows the digits, and this view shows only the matching word. The count
        // is passed twice: once to pick the plural form and once as the format argument. For
        // example, 1 and 5 points give different word forms.
        pointsText.text = itemView.context.quantityString(
            R.plurals.common_point_without_number_text,
            ratingData.points,
            ratingData.points,
        )
    }
}
