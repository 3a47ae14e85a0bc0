/*
 * Flattens a user's rating details into one list of mixed items and binds each item to its holder.
 * set() rebuilds the list as the header, then each map entry's category followed by that
 * category's materials. The item's class picks the view type, and the view type picks the layout
 * and holder. Material rows are bound by ItemHolder with the time handler.
 */
package com.elberex.rating.screens.detalization

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.core.view.adapters.header_expandable.Category
import com.elberex.core.view.adapters.header_expandable.Status
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.RewardComponentView
import com.elberex.core.view.image.ElberexImageView
import com.elberex.rating.R
import com.elberex.rating.data.beans.HeaderBean
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.rating.screens.detalization.holders.ItemHolder
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

/** The rows of a user's rating details: the user's head (with the avatar and badges), then each section's title and materials. */
class DetalizationAdapter(presenter: DetalizationPresenter, private val timeHandler: TimeHandler) :
    ListAdapter<DetalizationPresenter, Any, ScreenViewHolder<Any, DetalizationPresenter>>(presenter) {

    /**
     * Holds a HeaderBean, Category objects and material models in display order; the view type
     * follows from each item's class.
     */
    private val items = mutableListOf<Any>()

    /**
     * The order follows the map's iteration order. With sections A (2 materials) and B (1
     * material), the header is at 0, A at 1, its materials at 2 and 3, B at 4 and its material at
     * 5.
     */
    fun set(header: HeaderBean, sections: Map<Category, List<RatingMaterialModel>>) {
        items.clear()
        items.add(header)
        sections.forEach { (category, materials) ->
            items.add(category)
            items.addAll(materials)
        }
        // The whole list is redrawn, since every position may have changed.
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Any = items[position]

    override fun getItemCount(): Int = items.size

    /**
     * Anything that is neither a header nor a category counts as a material row.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is HeaderBean -> TYPE_HEADER
        is Category -> TYPE_SECTION
        else -> TYPE_MATERIAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: DetalizationPresenter): ScreenViewHolder<Any, DetalizationPresenter> =
        when (type) {
            TYPE_HEADER -> HeaderHolder(inflateView(parent, R.layout.item_rating_header), presenter)
            TYPE_SECTION -> SectionHolder(inflateView(parent, R.layout.item_rating_section), presenter)
            else -> ItemHolder(inflateView(parent, R.layout.item_rating_detalization), presenter, timeHandler)
        }

    private class HeaderHolder(view: View, presenter: DetalizationPresenter) : ScreenViewHolder<Any, DetalizationPresenter>(view, presenter) {
        private val name: TextView = view.findViewById(R.id.name)
        private val place: TextView = view.findViewById(R.id.place)
        private val points: TextView = view.findViewById(R.id.points)
        private val avatar: ElberexImageView = view.findViewById(R.id.avatar)
        private val badges: ViewGroup = view.findViewById(R.id.badges)

        override fun refreshState(actualData: Any) {
            actualData as HeaderBean
            avatar.image = actualData.image
            // Holders are reused, so earlier badge views are removed before this header's badges
            // are added.
            badges.removeAllViews()
            actualData.rewardDataComponent.badgesData.forEach { badges.addView(RewardComponentView(itemView.context).apply { setMaterial(it) }) }
            name.text = actualData.name
            place.text = itemView.context.getString(R.string.achievements_place_text, actualData.number)
            // keyPoints is both the plural quantity and the number shown, so 1 point uses the
            // singular form and 5 points the plural.
            points.text = itemView.context.resources.getQuantityString(R.plurals.achievements_scores, actualData.keyPoints, actualData.keyPoints)
        }
    }

    private class SectionHolder(view: View, presenter: DetalizationPresenter) : ScreenViewHolder<Any, DetalizationPresenter>(view, presenter) {
        private val title: TextView = view.findViewById(R.id.title)

        override fun refreshState(actualData: Any) {
            actualData as Category
            // Each section status maps to its own title text. That text is then placed in the
            // section header with the category's count and points.
            val name = itemView.context.getString(
                when (actualData.status) {
                    Status.NOT_STARTED -> R.string.achievements_not_started_section
                    Status.FAIL -> R.string.achievements_failed_section
                    Status.SUCCESS -> R.string.achievements_success_section
                }
            )
            title.text = itemView.context.getString(R.string.achievements_section_header, name, actualData.count, actualData.points)
        }
    }

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_SECTION = 1
        const val TYPE_MATERIAL = 2
    }
}
