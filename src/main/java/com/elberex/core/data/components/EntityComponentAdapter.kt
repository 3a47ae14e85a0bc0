/*
 * Shows component items through pluggable row providers chosen per item by view type, so new row
 * kinds need no new adapter.
 */
package com.elberex.core.data.components

import android.view.View
import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeIdComponent
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * A [ComponentAdapter] whose rows come from [providers]: an item is shown by the provider of its
 * TypeIdComponent (type 0 without one).
 */
class EntityComponentAdapter(private val providers: List<HolderProvider>) : ComponentAdapter() {

    /** Makes and binds the rows of one view type (see KComponentHolder). */
    abstract class HolderProvider(val type: Int) {
        /**
         * Called once per holder to inflate its view.
         */
        abstract fun createView(parent: ViewGroup): View

        /**
         * Runs once after the holder is made, before any bind, so it suits listeners and view
         * lookups.
         */
        abstract fun init(holder: ComponentHolder)

        abstract fun bind(holder: ComponentHolder, actualData: ComponentData)
    }

    /**
     * An item without a TypeIdComponent uses type 0, so a provider for type 0 must exist if such
     * items are shown.
     */
    override fun getItemViewType(position: Int): Int = getItem(position)[TypeIdComponent::class.java]?.typeId ?: 0

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        // Throws NoSuchElementException when no provider has this type.
        val provider = providers.first { it.type == type }
        val holder = object : ComponentHolder(provider.createView(parent), presenter) {
            // Each bind goes to the provider that created the holder.
            override fun refreshState(actualData: ComponentData) = provider.bind(this, actualData)
        }
        provider.init(holder)
        return holder
    }
}
