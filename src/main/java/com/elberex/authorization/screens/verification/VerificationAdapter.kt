/*
 * Maps the typeId carried in each list item's TypeIdComponent to a view holder, so a component
 * list can render a verification form. getItemViewType reads the id, and RecyclerView passes it to
 * onCreateViewHolder, which inflates the matching layout; the input and skip-button holders get
 * the shared click listener.
 */
package com.elberex.authorization.screens.verification

import android.view.ViewGroup
import com.elberex.authorization.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.EmptyComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.adapters.u441omponent_holders.TitleHolder
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class VerificationAdapter(
    private val clickListener: OnComponentClickListener
) : ComponentAdapter() {
    /**
     * View-type ids are matched against TypeIdComponent.typeId, and only 1, 2, 3 and 5 have their
     * own holder here.
     */
    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_TEXT_INPUT = 2
        const val TYPE_SKIP_BTN = 3
        const val TYPE_BTN = 4
        const val TYPE_PASSWORD_RULES = 5
        const val TYPE_TEXT = 6
        const val TYPE_TEXT_WITH_ICON = 7
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int, presenter: Presenter<*, *, *, *>): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        // Any other id, such as 4, 6, 7 or the 0 fallback, inflates EmptyComponentHolder.
        return when(viewType) {
            TYPE_TITLE -> TitleHolder(inflateView(parent, R.layout.item_verification_title))
            TYPE_TEXT_INPUT -> InputTextHolder(inflateView(parent, R.layout.item_verification_text_input), clickListener)
            TYPE_PASSWORD_RULES -> PasswordRulesHolder(inflateView(parent, R.layout.item_verification_password_rules))
            TYPE_SKIP_BTN -> SkipButtonHolder(inflateView(parent, R.layout.item_verification_skip_button), clickListener)
            else -> EmptyComponentHolder(inflateView(parent, R.layout.item_empty))
        }
    }

    /**
     * Items without a TypeIdComponent yield 0, which has no constant and so gets the empty holder.
     */
    override fun getItemViewType(position: Int): Int = (getItem(position).data.get(TypeIdComponent::class.java) as? TypeIdComponent)?.typeId ?: 0
}
