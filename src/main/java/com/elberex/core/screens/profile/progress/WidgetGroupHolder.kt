/*
 * Base holder for a titled horizontal list. The constructor wires the title tap to onWidgetClick
 * and sets up the list's layout and scroll listener. The adapter is made on first use of adapter,
 * which also attaches it to the list, so subclasses create it in createAdapter and fill it in
 * setItems.
 */
package com.elberex.core.screens.profile.progress

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.screens.types.base.presenter.Presenter

/**
 * A dashboard widget: a title (R.id.title; a tap calls [onWidgetClick]) over a horizontal list
 * (R.id.list) of [D]'s items, shown by the adapter [createAdapter] makes.
 */
abstract class WidgetGroupHolder<A : RecyclerView.Adapter<*>, D>(
    view: View,
    val presenter: Presenter<*, *, *, *>,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : RecyclerView.ViewHolder(view) {

    private val list: RecyclerView = view.findViewById(R.id.list)
    private val title: TextView = view.findViewById(R.id.title)

    /**
     * Lazy because createAdapter is abstract. Calling it from init would run subclass code before
     * the subclass is initialised.
     */
    protected val adapter: A by lazy { createAdapter().also { list.adapter = it } }

    init {
        title.setOnClickListener { onWidgetClick() }
        list.isNestedScrollingEnabled = false
        list.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        list.addOnScrollListener(HorizontalScrollListener(scrollListener))
    }

    abstract fun createAdapter(): A

    /**
     * By default a title tap does nothing.
     */
    open fun onWidgetClick() {}

    abstract fun setItems(items: D)
}
