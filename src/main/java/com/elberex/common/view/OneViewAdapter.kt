/*
 * Shows exactly one RecyclerView item whose content can be swapped at runtime. A stored provider
 * builds the content view, and setting a new provider notifies position 0. Binding then clears the
 * holder's FrameLayout and adds whatever view the provider returns.
 */
package com.elberex.common.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.R

class OneViewAdapter() : RecyclerView.Adapter<OneViewAdapter.OneViewHolder>() {
    constructor(layoutId: Int) : this() {
        setView(layoutId) { }
    }

    private var viewProvider: ((LayoutInflater, viewGroup: ViewGroup) -> View)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OneViewHolder =
        OneViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_one_view, parent, false)
        )

    override fun onBindViewHolder(holder: OneViewHolder, position: Int) {
        holder.setView(viewProvider)
    }

    override fun getItemCount(): Int = 1

    /**
     * The provider's hash is used as the view type, so a new provider counts as a different item
     * type. A null provider hashes to 0.
     */
    override fun getItemViewType(position: Int): Int = viewProvider.hashCode()

    fun setView(view: View?) {
        // Wraps a fixed view in a provider that ignores its arguments and returns that same
        // instance. Passing null clears the content.
        setViewProvider(view?.let { { _: LayoutInflater, _: ViewGroup -> it } })
    }

    fun setView(layoutId: Int, bind: (View) -> Unit) {
        setViewProvider { inflater, container ->
            inflater.inflate(layoutId, container, false).also(bind)
        }
    }

    private fun setViewProvider(provider: ((LayoutInflater, ViewGroup) -> View)?) {
        viewProvider = provider
        notifyItemChanged(0)
    }

    class OneViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val layoutInflater = LayoutInflater.from(view.context)

        init {
            (view as FrameLayout).updateLayoutParams {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        /**
         * Removing the old views first keeps old and new content from stacking. A null provider,
         * or a null result, leaves the container empty.
         */
        fun setView(provider: ((LayoutInflater, ViewGroup) -> View?)?) {
            (itemView as FrameLayout).run {
                removeAllViews()
                if (provider != null) provider(layoutInflater, this)?.let { addView(it) }
            }
        }
    }

}
