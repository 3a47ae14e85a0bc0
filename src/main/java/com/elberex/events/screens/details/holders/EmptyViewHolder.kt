/*
 * Fallback holder for details rows of a kind not shown: it binds nothing, so the row stays as it
 * was inflated.
 */
package com.elberex.events.screens.details.holders

import android.view.View
import com.elberex.events.screens.details.EventDetailsPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

/** A row of a kind the details screen does not show. */
class EmptyViewHolder(view: View, presenter: EventDetailsPresenter) : ScreenViewHolder<Any, EventDetailsPresenter>(view, presenter) {
    override fun refreshState(actualData: Any?) {}
}
