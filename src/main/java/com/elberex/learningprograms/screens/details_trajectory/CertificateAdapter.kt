/*
 * Shows certificate counts as rows titled with a plural certificates text, and hands a tapped
 * row's count to the caller. setItems replaces the whole list and redraws every row. Each holder
 * calls the adapter's listener, which reads the value at the holder's current position before
 * calling onClickListener.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.quantityString
import com.elberex.learning_programs.R

internal class CertificateAdapter(private val onClickListener: (Int) -> Unit) :
    RecyclerView.Adapter<CertificateAdapter.ItemHolder>() {

    /**
     * This list is public and mutable, but only setItems also notifies the view, so changing the
     * list directly leaves the rows out of date until a notify call.
     */
    val items = mutableListOf<Int>()
    private val listener: (ItemHolder) -> Unit = { holder ->
        val item = items[holder.absoluteAdapterPosition]

        onClickListener(item)
    }

    init {
        setHasStableIds(true)
    }

    /**
     * The count values themselves serve as stable ids, e.g. items [3, 5] give ids 3 and 5; a
     * position past the end falls back to the base id.
     */
    override fun getItemId(position: Int): Long =
        items.getOrNull(position)?.toLong() ?: super.getItemId(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trajectory_certificate, parent, false)

        return ItemHolder(view, listener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.onBind(items[position])
    }

    fun setItems(data: List<Int>) {
        items.clear()
        items.addAll(data)

        notifyDataSetChanged()
    }

    internal class ItemHolder(val itemView: View, val listener: (ItemHolder) -> Unit) :
        RecyclerView.ViewHolder(itemView) {
        private val title = itemView.findViewById<TextView>(R.id.title)

        init {
            itemView.setOnClickListener {
                listener(this)
            }
        }

        fun onBind(certsCount: Int) {
            title.text = itemView.context.quantityString(
                R.plurals.common_certificates_text,
                certsCount,
                certsCount
            )
        }
    }
}
