/*
 * Adapts a plain ComponentHolder to the expandable list's holder type, reusing the wrapped
 * holder's view and an empty presenter.
 */
package com.elberex.learningprograms.screens.search

import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/** Puts a plain component row ([holder]) into an expandable list as one of a group's items. */
class WrapperExpandableHolder(private val holder: ComponentHolder) :
    ExpandableViewHolder<Presenter<*, *, *, *>>(holder.itemView, EmptyPresenter()) {

    /**
     * Only ComponentData updates the wrapped holder; any other value, null included, is ignored.
     */
    override fun refreshState(actualData: Any?) {
        (actualData as? ComponentData)?.let(holder::updateState)
    }
}
