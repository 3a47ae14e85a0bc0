/*
 * Keeps its own list of rows and binds each one to the inflated row layout. A bold title marks a
 * header, and the subtitle line collapses when there is nothing to show. Half opacity marks a row
 * that isn't enabled. Every tap goes to the click callback, headers and dimmed rows included, and
 * the callback decides what to ignore.
 */
package com.elberex.attestation.screens.list

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.attestation.R

/** The rows of the root list: levels as headers, tests (dimmed while their level is closed) under them. */
class AttestationListAdapter(private val onClick: (AttestationListItem) -> Unit) :
    RecyclerView.Adapter<AttestationListAdapter.Holder>() {

    /**
     * setItems clears this list and refills it, so the adapter reads its own list and not the
     * caller's.
     */
    private val items = mutableListOf<AttestationListItem>()

    fun setItems(items: List<AttestationListItem>) {
        this.items.clear()
        this.items.addAll(items)
        // The whole list is redrawn, because the new rows are not compared with the old ones.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_attestation_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val subtitle: TextView = view.findViewById(R.id.subtitle)

        fun bind(item: AttestationListItem) {
            title.text = item.title
            title.setTypeface(null, if (item.isHeader) Typeface.BOLD else Typeface.NORMAL)
            subtitle.text = item.subtitle
            // A null subtitle and an empty one both hide the line (GONE), so an open level's
            // header takes a single line.
            subtitle.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            itemView.alpha = if (item.isEnabled) 1f else 0.5f
            itemView.setOnClickListener { onClick(item) }
        }
    }
}
