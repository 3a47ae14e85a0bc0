/*
 * Shows one card section's rows, a key above its value, in the key-value row layout. The list is
 * replaced whole by setItems and redrawn. Each holder writes key and value in refreshState.
 */
package com.elberex.profile.screens.info.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.core.data.api.KeyValue
import com.elberex.profile.R
import com.elberex.profile.screens.info.InfoPresenter
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

/** The rows of one section of the profile card: a field's name over the user's value. */
internal class FormsAdapter(presenter: InfoPresenter) :
    ListAdapter<InfoPresenter, KeyValue, FormsAdapter.KeyValueHolder>(presenter) {

    /**
     * A private copy, so later changes to the caller's list do not reach the adapter.
     */
    private val items = mutableListOf<KeyValue>()

    /**
     * Clearing before adding makes this a full replacement, never an append.
     */
    fun setItems(items: List<KeyValue>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * The base adapter reads rows through this to bind holders.
     */
    override fun getItem(position: Int): KeyValue = items[position]

    override fun getItemCount(): Int = items.size

    /**
     * The layout is the same key-value row the downloads list uses.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: InfoPresenter): KeyValueHolder =
        KeyValueHolder(inflateView(parent, R.layout.item_profile_key_value), presenter)

    internal class KeyValueHolder(view: View, presenter: InfoPresenter) : ScreenViewHolder<KeyValue, InfoPresenter>(view, presenter) {
        private val key: TextView = view.findViewById(R.id.title)
        private val value: TextView = view.findViewById(R.id.description)

        // The texts are set on every bind, so a reused row never keeps old values.
        override fun refreshState(actualData: KeyValue) {
            key.text = actualData.key
            value.text = actualData.value
        }
    }
}
