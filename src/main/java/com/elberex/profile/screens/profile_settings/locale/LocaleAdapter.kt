/*
 * Shows LocaleItem rows as buttons and keeps the selection as a list of positions. The list is
 * filled from each item's selected flag at construction. Taps go through setSelected, which
 * rewrites the list and asks RecyclerView to rebind the changed rows. onBindViewHolder then copies
 * the state back into the item before binding, and getSelectedItems reads the same list.
 */
package com.elberex.profile.screens.profile_settings.locale

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.profile.R

/**
 * Адаптер для выбора локали
 */
internal class LocaleAdapter(
    private val mItems: List<LocaleItem>,
    private val mOnClickListener: ((item: LocaleItem, pos: Int) -> Unit)? = null
) :
    RecyclerView.Adapter<ButtonHolder>() {

    /**
     * Positions, not items, hold the selection; onBindViewHolder overwrites each item's selected
     * flag from this list.
     */
    private val mSelectedPositions: MutableList<Int>

    init {
        setHasStableIds(true)
        mSelectedPositions = mutableListOf()
        mItems.forEachIndexed { index, item -> if (item.selected) mSelectedPositions.add(index) }
    }

    override fun getItemId(position: Int): Long {
        return mItems[position].id.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonHolder {
        return ButtonHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_select_button, parent, false)
        ) {
            val adapterPosition = it.absoluteAdapterPosition
            setSelected(adapterPosition)
            if (mOnClickListener != null) {
                mOnClickListener.invoke(mItems[adapterPosition], adapterPosition)
            }
        }
    }

    override fun onBindViewHolder(holder: ButtonHolder, position: Int) {
        mItems[position].selected = mSelectedPositions.contains(position)
        holder.bind(mItems[position])
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    fun setSelected(position: Int) {
        // Each previously selected position is cleared and redrawn first. After this loop the list
        // is empty, so the tapped position ends up as the only selection.
        for (pos in mSelectedPositions.toList()) {
            mSelectedPositions.clear()
            notifyItemChanged(pos)
        }
        if (mSelectedPositions.contains(position)) {
            mSelectedPositions.remove(position)
        } else {
            mSelectedPositions.add(position)
        }
        notifyItemChanged(position)
    }

    fun getSelectedItems(): List<LocaleItem> {
        return mSelectedPositions.map { position -> mItems[position] }
    }
}
