/*
 * Adapts expandable list holders to component data, so subclasses bind typed items.
 */
package com.elberex.core.data.components

import android.view.View
import com.elberex.core.data.ComponentData
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/** A row (group header or item) of an [ExpandableComponentAdapter], bound to its [ComponentData]. */
abstract class ComponentExpandableHolder(view: View) :
    ExpandableViewHolder<Presenter<*, *, *, *>>(view, EmptyPresenter()) {

    abstract fun refreshStateComponent(actualData: ComponentData)

    /**
     * The data must be ComponentData; any other type throws ClassCastException.
     */
    override fun refreshState(actualData: Any) {
        refreshStateComponent(actualData as ComponentData)
    }
}
