/*
 * Keeps its own copy of the help items and picks a holder by each item's type; option holders get
 * the click listener.
 */
package com.elberex.authorization.screens.login_help

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.R
import com.elberex.authorization.data.models.SupportItemModel
import com.elberex.authorization.screens.common.holders.SupportItemHolder
import com.elberex.authorization.screens.common.holders.SupportItemTextHolder

/** The login help rows: titles ("text") and the tappable support options. */
class LoginHelpAdapter(private val listener: OnItemClickListener) : RecyclerView.Adapter<SupportItemTextHolder>() {
    private val items = mutableListOf<SupportItemModel>()

    /**
     * Replaces the whole list and redraws every row. The caller's list is copied, so later changes
     * to it don't show.
     */
    fun setItems(items: List<SupportItemModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Only type "text" is a title; every other type, such as "phone", is a tappable option.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].type == "text") TYPE_TEXT else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SupportItemTextHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Both holders are SupportItemTextHolder, so onBindViewHolder needs only the one bind
        // call.
        return if (viewType == TYPE_TEXT) SupportItemTextHolder(inflater.inflate(R.layout.item_support_text, parent, false))
        else SupportItemHolder(inflater.inflate(R.layout.item_support, parent, false), listener)
    }

    override fun onBindViewHolder(holder: SupportItemTextHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size

    private companion object {
        const val TYPE_TEXT = 0
        const val TYPE_ITEM = 1
    }
}
