/*
 * Shows the card's sections, each in a ProfileItemHolder that shows at most MIN_COUNT rows while
 * folded. Each holder reports its fold state back through a callback. The adapter keeps that state
 * in a set of positions and restores it on every bind.
 */
package com.elberex.profile.screens.info.adapter

import android.view.ViewGroup
import com.elberex.core.data.ProfileKeys
import com.elberex.core.view.results_widget.Widget
import com.elberex.profile.R
import com.elberex.profile.screens.info.InfoPresenter
import com.elberex.profile.screens.info.holder.ProfileItemHolder
import com.elberex.screens.android.screen.list.ListAdapter

/** The sections of the user's card; a folded section keeps its state per position. */
internal class InfoAdapter(presenter: InfoPresenter, private val profileKeys: ProfileKeys) :
    ListAdapter<InfoPresenter, Widget, ProfileItemHolder>(presenter) {

    private val items = mutableListOf<Widget>()
    /**
     * Positions, not section ids. setItems leaves the set alone, so after a reload the unfolding
     * stays with the position, not with the section.
     */
    private val expanded = mutableSetOf<Int>()

    fun setItems(items: List<Widget>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Widget = items[position]

    override fun getItemCount(): Int = items.size

    /**
     * Each holder reports its position and new state here, so the set follows user taps.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: InfoPresenter): ProfileItemHolder =
        ProfileItemHolder(inflateView(parent, R.layout.item_profile_info_section), presenter, profileKeys, MIN_COUNT) { position, isExpanded ->
            if (isExpanded) expanded += position else expanded -= position
        }

    override fun onBindViewHolder(holder: ProfileItemHolder, position: Int) {
        // This is set before the base bind, so the holder draws with the state that was kept.
        holder.isExpanded = position in expanded
        super.onBindViewHolder(holder, position)
    }

    private companion object {
        /** The rows a folded section shows. */
        const val MIN_COUNT = 3
    }
}
