/*
 * Base adapter for a horizontal widget row. setData stores a single D object in items and redraws
 * the whole list. By default the row has no items, and every holder inflates the empty-widget
 * layout. Its open members, marked @CallSuper, let subclasses build on this behaviour.
 */
package com.elberex.profile.screens.dashboard.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.R

open class CommonWidgetHorizontalAdapter<D : WidgetData, I> : RecyclerView.Adapter<CommonWidgetHolder<I>>() {

    open var items: D? = null

    fun setData(items: D) {
        this.items = items
        notifyDataSetChanged()
    }

    @CallSuper
    override fun onBindViewHolder(holder: CommonWidgetHolder<I>, position: Int) = Unit

    @CallSuper
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWidgetHolder<I> {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_empty_widget, parent, false)

        return CommonWidgetHolder(view)
    }

    override fun getItemCount(): Int = 0
}
