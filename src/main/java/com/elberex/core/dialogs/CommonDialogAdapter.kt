/*
 * Maps each item's type id to a row holder for dialog lists: titles, text buttons that forward
 * clicks to the listener passed to the constructor, and an empty holder for any other id.
 * getItemViewType reads the id from the item's TypeIdComponent, and an item without one is treated
 * as a title.
 */
package com.elberex.core.dialogs

import android.view.ViewGroup
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.EmptyComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.adapters.u441omponent_holders.TextBtnHolder
import com.elberex.core.view.adapters.u441omponent_holders.TitleHolder
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class CommonDialogAdapter(
        private val clickListener: OnComponentClickListener
) : ComponentAdapter() {

    companion object {
        /**
         * BottomSheetDialogBuilder compares against these same ids to count titles and to filter
         * clicks.
         */
        const val TYPE_TITLE = 0
        const val TYPE_TEXT_BTN = 1
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            type: Int,
            presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {

        return when (type) {
            TYPE_TITLE -> {
                TitleHolder(inflateView(parent, R.layout.item_dialog_title))
            }
            // Only text-button rows receive the click listener; title and empty rows get none.
            TYPE_TEXT_BTN -> {
                TextBtnHolder(inflateView(parent, R.layout.item_dialog_text_btn), clickListener)
            }
            else -> {
                EmptyComponentHolder(inflateView(parent, R.layout.item_empty))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val typeComponent = getItem(position).data[TypeIdComponent::class.java] as? TypeIdComponent
        return typeComponent?.typeId ?: TYPE_TITLE
    }
}
