/*
 * Holds its own copy of the rows, which setData replaces whole with a full change notice. Each
 * row's type comes from whether it contains the tag marker. Tag rows are Chip views built in code,
 * other rows are inflated title text views, and both sit in the same Holder. Binding sets the text
 * and a click handler that casts the presenter to the listener the row needs.
 */
package com.elberex.core.view.adapters.rows

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TagComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.tags.ChipListener
import com.google.android.material.chip.Chip

/**
 * Rows of [ComponentData]: a tag ([TagComponent]) shows as a chip and its tap goes to [presenter]
 * as a [ChipListener]; any other row shows its title and its tap goes to it as a
 * [RowClickListener]. [isTablet] rows get wider margins. [scrollListener] is told of sideways
 * scrolling inside rows.
 */
class RowAdapter<PRESENTER>(
    private val presenter: PRESENTER,
    private val isTablet: Boolean,
    private val scrollListener: HorizontalScrollListener.ScrollEventListener,
) : RecyclerView.Adapter<RowAdapter.Holder>() {

    private val items = mutableListOf<ComponentData>()

    fun setData(data: List<ComponentData>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Rows containing the TAG marker become chips; any other row is a plain title.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].contains(TAG)) TYPE_TAG else TYPE_ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = if (viewType == TYPE_TAG) Chip(parent.context) else
            LayoutInflater.from(parent.context).inflate(R.layout.item_row_title, parent, false) as TextView
        // The margins are raw pixels: 32 at each side on tablets, 16 otherwise, and 4 above and
        // below every row.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply { val margin = if (isTablet) 32 else 16; setMargins(margin, 4, margin, 4) }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val tag = item[TagComponent::class.java]
        // A tag shows its tag title; other rows fall back to their TitleComponent title, and show
        // nothing when they have neither.
        holder.text.text = tag?.tagTitle ?: item[TitleComponent::class.java]?.title
        // The handler is set on every bind because holders are reused; it captures this position's
        // item. A presenter that is not the matching listener type ignores the tap.
        holder.text.setOnClickListener {
            if (tag != null) (presenter as? ChipListener)?.onTagClick(item)
            else (presenter as? RowClickListener)?.onComponentClick(item, null)
        }
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private companion object {
        val TAG = TagComponent("")
        const val TYPE_TAG = 1
        const val TYPE_ROW = 2
    }
}
