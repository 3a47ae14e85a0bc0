package com.elberex.core.view.pagination

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * The rows of an offset-paged list ([data]): a full load replaces them ([setList]), a page goes
 * before or after them ([updateList]).
 */
abstract class LinearPaginationAdapter<P, T>(protected val presenter: P) :
    RecyclerView.Adapter<LinearPaginationScreenViewHolder<T, P>>() {

    val data: MutableList<PaginationData<T>> = mutableListOf()

    abstract fun onCreateViewHolderByType(parent: ViewGroup, type: Int, presenter: P): LinearPaginationScreenViewHolder<T, P>

    abstract fun getViewType(position: Int): Int

    open fun getItem(position: Int): PaginationData<T> = data[position]

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = getViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinearPaginationScreenViewHolder<T, P> =
        onCreateViewHolderByType(parent, viewType, presenter)

    override fun onBindViewHolder(holder: LinearPaginationScreenViewHolder<T, P>, position: Int) {
        holder.bind(getItem(position))
    }

    open fun setList(list: List<PaginationData<T>>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /** Puts a page before ([DirectionLoading.TOP_LOADING]) or after the rows shown. */
    open fun updateList(list: List<PaginationData<T>>, direction: DirectionLoading) {
        if (direction == DirectionLoading.TOP_LOADING) {
            data.addAll(0, list)
            notifyItemRangeInserted(0, list.size)
        } else {
            val start = data.size
            data.addAll(list)
            notifyItemRangeInserted(start, list.size)
        }
    }

    /** Binds every row again (after a full load, so rows that depend on the screen's state follow it). */
    fun updateLoading() {
        notifyDataSetChanged()
    }

    protected fun inflateView(parent: ViewGroup, @LayoutRes layoutId: Int): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
}
