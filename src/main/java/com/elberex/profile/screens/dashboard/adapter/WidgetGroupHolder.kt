/*
 * Base holder for dashboard widgets that show a titled horizontal list. A click on the title goes
 * to onWidgetClick, and the inner list scrolls horizontally and reports its scrolls to
 * scrollListener. Subclasses supply the list's adapter through createAdapter, onBind sets the
 * title, and setItems pushes data into that adapter.
 */
package com.elberex.profile.screens.dashboard.adapter

import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.R
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.WidgetData

import android.view.View

abstract class WidgetGroupHolder<D : WidgetData, I>(view: View, val clickListener: DashboardAdapter.WidgetClickListener, scrollListener: HorizontalScrollListener.ScrollEventListener) : CommonWidgetHolder<WidgetData>(view) {

    private val list: RecyclerView by lazy { itemView.findViewById<RecyclerView>(R.id.list) }
    val titleTv: TextView by lazy { itemView.findViewById<TextView>(R.id.title) }
    /**
     * Built lazily on first use, normally the first setItems call. createAdapter is called only
     * when the list has no adapter yet, and the result is attached to the list.
     */
    protected val adapter: CommonWidgetHorizontalAdapter<D, I> by lazy {
        val newAdapter = if (list.adapter == null) createAdapter() else null
        list.adapter = newAdapter
        newAdapter as CommonWidgetHorizontalAdapter<D, I>
    }

    init {
        titleTv.setOnClickListener { onWidgetClick() }
        list.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            addOnScrollListener(HorizontalScrollListener(scrollListener))
        }
    }

    @CallSuper
    override fun onBind(actualData: WidgetData, title: String) {
        super.onBind(actualData, title)
        titleTv.text = title
    }

    abstract fun createAdapter(): CommonWidgetHorizontalAdapter<D, I>

    @CallSuper
    open fun onWidgetClick() {
    }

    @CallSuper
    open fun hideArrow(){
        // Clears every compound drawable on the title, including the arrow.
        titleTv.setCompoundDrawables(null, null, null, null)
    }

    @CallSuper
    open fun setItems(items: D) {
        adapter.setData(items)
    }
}
