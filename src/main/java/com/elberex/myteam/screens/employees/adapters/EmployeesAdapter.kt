/*
 * Lists every item with a single holder type, MaterialListItemComponentHolder on
 * item_material_list_component, and sends clicks to the EmployeesPresenter given in the
 * constructor. Stable ids are read from each item's IdComponent.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.ViewGroup

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.MaterialListItemComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees.EmployeesPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 *  Адаптер для списка сотрудников.
 */
class EmployeesAdapter(private val presenter: EmployeesPresenter) : ComponentAdapter() {

    init {
        setHasStableIds(true)
    }

    /**
     * Looks up the data entry keyed by IdComponent's class. If the entry is absent, is not an
     * IdComponent, or has a null id, the result is 0L. For example, an id of 7 gives 7L.
     */
    override fun getItemId(position: Int): Long = getItem(position).data[IdComponent::class.java]
            ?.let { (it as? IdComponent)?.id }?.toLong() ?: 0L

    /**
     * There is a single view type, so onCreateViewHolder ignores the type it is passed.
     */
    override fun getItemViewType(position: Int): Int = 0

    /**
     * viewPresenter is not used. The constructor's presenter, cast to OnComponentClickListener,
     * receives the clicks instead.
     */
    override fun onCreateViewHolder(parent: ViewGroup,
                                    type: Int, viewPresenter: Presenter<*, *, *, *>): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        val itemView = inflateView(parent, R.layout.item_material_list_component)
        return MaterialListItemComponentHolder(itemView,
                presenter as OnComponentClickListener) as ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>
    }
}
