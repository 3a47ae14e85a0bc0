package com.elberex.core.view.pagination

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of a [LinearPaginationAdapter]: [updateState] shows the row's item (the [PaginationData]'s data). */
abstract class LinearPaginationScreenViewHolder<T, P>(view: View, protected val presenter: P) : RecyclerView.ViewHolder(view) {
    private var row: PaginationData<T>? = null

    /** The row bound last. */
    open fun getActualData(): PaginationData<T> = row!!

    fun bind(row: PaginationData<T>) {
        this.row = row
        updateState(row.data)
    }

    abstract fun updateState(actualData: Any?)
}
