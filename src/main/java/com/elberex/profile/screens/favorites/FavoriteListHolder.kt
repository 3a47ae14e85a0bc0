/*
 * Binds one row of the favorites list and forwards its taps to the presenter. refreshState reads
 * typed components from the bound item to pick a round image stub for "team" entries or a wide
 * image for every other type, then fills the title and description. The two click listeners are
 * set once in init. They pull the id, type, title, timestamp and nested items from actualData at
 * tap time. A row tap opens the material, while the actions icon asks the presenter for the action
 * menu at this row's adapter position.
 */
package com.elberex.profile.screens.favorites

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.IsOfflineComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.profile.R

internal class FavoriteListHolder(
    view: View,
    presenter: FavoriteMaterialsListPresenter
) : ComponentHolder(view) {

    /**
     * Each view is looked up on first use and then kept for the life of the holder.
     */
    private val favoriteActions by lazy { itemView.findViewById<ImageView>(R.id.favorite_actions) }
    private val imageStub by lazy { itemView.findViewById<ElberexImageComponentView>(R.id.image_stub) }
    private val imageWide by lazy { itemView.findViewById<ElberexImageComponentView>(R.id.image_wide) }
    private val title by lazy { itemView.findViewById<TextView>(R.id.title) }
    private val description by lazy { itemView.findViewById<TextView>(R.id.description) }

    init {
        // Values are read when the tap happens, not when the holder is built; a missing id becomes
        // 0, a missing type an empty string and a missing timestamp null.
        itemView.setOnClickListener {
            val id = (actualData.data[IdComponent::class.java] as? IdComponent)?.id ?: 0
            val type = (actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type ?: ""
            val date = (actualData.data[TimestampComponent::class.java] as? TimestampComponent)?.timeMs

            // cards maps each nested item's type to its id, so a nested item without a type is
            // keyed by an empty string, and when two items share a type the later one's id is
            // kept. isOffline is true only when the item carries IsOfflineComponent.
            presenter.onMaterialClick(
                id = id,
                type = type,
                cards = (actualData.data[ListComponent::class.java] as? ListComponent)?.items?.associate {
                    (it.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type.orEmpty() to ((it.data[IdComponent::class.java] as? IdComponent)?.id ?: 0)
                }.orEmpty(),
                comingDate = date,
                isOffline = actualData.contains(IsOfflineComponent)
            )

        }
        // Unlike the row tap, this passes the nested items themselves rather than a type-to-id
        // map, together with the title and this row's absoluteAdapterPosition.
        favoriteActions.setOnClickListener {
            val id = (actualData.data[IdComponent::class.java] as? IdComponent)?.id ?: 0
            val type = (actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type ?: ""
            val name = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title ?: ""
            val date = (actualData.data[TimestampComponent::class.java] as? TimestampComponent)?.timeMs
            val items = (actualData.data[ListComponent::class.java] as? ListComponent)?.items.orEmpty()
            presenter.onMaterialActionsClick(
                type,
                id,
                name,
                items,
                date,
                absoluteAdapterPosition
            )
        }
    }

    override fun refreshState(actualData: ComponentData) {
        val type = (actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type ?: ""
        val info = (actualData.data[InfoComponent::class.java] as? InfoComponent)?.info

        // Circle style applies only to "team"; every other type, including an empty one, gets
        // Squad.
        imageStub.style = when (type) {
            "team" -> ElberexImageComponentView.Style.Circle
            else -> ElberexImageComponentView.Style.Squad
        }

        // Each branch sets the images it relies on because a recycled row can still hold the
        // previous item's pictures. For "team" the wide image is reset to the bg_ic_stub
        // placeholder with no image, and otherwise the stub is hidden.
        if (type == "team") {
            imageStub.isVisible = true
            // The placeholder becomes null when the item has no ImageErrorComponent.
            imageStub.placeholder = (actualData.data[ImageErrorComponent::class.java] as? ImageErrorComponent)?.drawableRes?.let {
                ContextCompat.getDrawable(itemView.context, it)
            }
            imageStub.image = (actualData.data[ImageComponent::class.java] as? ImageComponent)?.image
            imageWide.placeholder = ContextCompat.getDrawable(itemView.context, R.drawable.bg_ic_stub)
            imageWide.image = null
        } else {
            imageStub.isVisible = false
            imageWide.placeholder = (actualData.data[ImageErrorComponent::class.java] as? ImageErrorComponent)?.drawableRes?.let {
                ContextCompat.getDrawable(itemView.context, it)
            }
            imageWide.image = (actualData.data[ImageComponent::class.java] as? ImageComponent)?.image
        }
        title.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        // InfoComponent text takes precedence, and DescriptionComponent is used only when info is
        // null.
        description.text = info
            ?: (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
    }
}
