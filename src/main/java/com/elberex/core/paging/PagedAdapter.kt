/*
 * Shows the pages loaded by a PagedSource as one flat list and asks it for more while scrolling.
 * submitData keeps the latest ResultPage as the pager and passes the flattened items to an
 * AsyncListDiffer. Binding the last or first row sends Next or Prev for that row's item, and
 * reloadCurrentPage sends Reload for the rows now on screen.
 */
package com.elberex.core.paging

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class PagedAdapter<K, T : Any, VH: RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<T>
) : RecyclerView.Adapter<VH>() {

    private val listDiffer = lazy { AsyncListDiffer(this, diffCallback) }
    private var pager: PagedSource.ResultPage<K, T>? = null
    private var recyclerView: RecyclerView? = null

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        val pager = pager ?: return
        val item = getItem(position) ?: return
        // With a single item, position 0 is also the last one, so only Next is sent for it.
        if (position == itemCount - 1) {
            pager.request(PagedSource.Request.Next(listOf(item)))
        } else if (position == 0) {
            pager.request(PagedSource.Request.Prev(listOf(item)))
        }
    }

    override fun getItemCount(): Int = listDiffer.value.currentList.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    protected fun getItems(): MutableList<T> =
        listDiffer.value.currentList

    /**
     * Pages are joined in the map's iteration order; for the LinkedHashMap kept by PagedSource,
     * that is load order, not key order.
     */
    protected open fun getListFromPage(
        page: PagedSource.ResultPage<K, T>
    ): List<T> {
        val pages = page.pages
        val items = mutableListOf<T>()
        pages.values.forEach {
            items.addAll(it.items)
        }
        return items
    }

    protected open fun setItems(items: List<T>?, onCommitCallback: () -> Unit) {
        listDiffer.value.submitList(items) { onCommitCallback.invoke() }
    }

    open fun submitData(
        page: PagedSource.ResultPage<K, T>?,
        onCommitCallback: () -> Unit = {}
    ) {
        // Passing null clears both the list and the pager, which stops any further paging
        // requests.
        this.pager = page
        setItems(page?.let { getListFromPage(it) }, onCommitCallback)
    }

    protected fun getItem(position: Int): T? =
        listDiffer.value.currentList.getOrNull(position)

    /**
     * Does nothing until data has been submitted and the adapter is attached to a RecyclerView.
     */
    fun reloadCurrentPage() {
        val pager = pager ?: return
        val recyclerView = recyclerView ?: return
        pager.request(
            PagedSource.Request.Reload(
                getVisiblePositions(recyclerView)
                    .toSet()
                    .mapNotNull { getItem(it) }
            )
        )
    }

    /**
     * A child that is not bound to this adapter reports NO_POSITION (-1); getItem turns it into
     * null and the caller drops it.
     */
    private fun getVisiblePositions(recyclerView: RecyclerView): List<Int> {
        val visibleList = mutableListOf<Int>()
        (recyclerView as ViewGroup).let { layout ->
            for (i in 0 until layout.childCount) {
                val child: View = layout.getChildAt(i)
                visibleList.add(recyclerView.getChildViewHolder(child).bindingAdapterPosition)
            }
        }
        return visibleList
    }
}
