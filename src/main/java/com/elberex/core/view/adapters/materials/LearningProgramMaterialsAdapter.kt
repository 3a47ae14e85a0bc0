/*
 * Picks a row type per position from the row's data and builds the matching holder. Section
 * headers use MaterialGroupComponentHolder, materials use the nested MaterialHolder, and both send
 * taps to the same clickListener. MaterialHolder fills every view from the row's components on
 * each refresh, so a reused holder resets its text, status mark and lock.
 */
package com.elberex.core.view.adapters.materials

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elberex.R
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.StatusWithTextComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.SuccessIndicatorComponentView
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The materials of a learning program: a header row per section (rows with [IsGroupComponent])
 * and a row per material (its title, type, status mark, and a lock when it can't be opened yet).
 * A tap on a material goes to [clickListener].
 */
class LearningProgramMaterialsAdapter(private val clickListener: OnComponentClickListener) : ComponentAdapter() {

    /**
     * Both holder types are cast to the base holder type that ComponentAdapter expects; because of
     * generics the cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: Presenter<*, *, *, *>?) =
        (if (type == TYPE_SECTION) {
            MaterialGroupComponentHolder(inflateView(parent, R.layout.item_group_title), clickListener)
        } else {
            MaterialHolder(inflateView(parent, R.layout.item_program_material), clickListener)
        }) as ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>

    /**
     * A row holding IsGroupComponent is a section; every other row, whatever it holds, is a
     * material.
     */
    override fun getItemViewType(position: Int): Int =
        if (getItem(position).contains(IsGroupComponent)) TYPE_SECTION else TYPE_MATERIAL

    private class MaterialHolder(itemView: View, private val clickListener: OnComponentClickListener) :
        ComponentHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.title)
        private val type: TextView = itemView.findViewById(R.id.type)
        private val status: SuccessIndicatorComponentView = itemView.findViewById(R.id.status)
        private val lock: ImageView = itemView.findViewById(R.id.lock)

        init {
            // A tap is reported only when the holder has data; otherwise it does nothing.
            itemView.setOnClickListener { actualData?.let { clickListener.onComponentClick(it) } }
        }

        override fun refreshState(actualData: ComponentData) {
            title.text = actualData[TitleComponent::class.java]?.title
            type.text = actualData[TypeStringComponent::class.java]?.type
            // A missing StatusWithTextComponent, or any other status, clears the mark, so a reused
            // holder never keeps the previous row's mark.
            when (actualData[StatusWithTextComponent::class.java]?.status) {
                StatusMaterial.SUCCESS -> status.setSuccess()
                StatusMaterial.FAILURE -> status.setFailure()
                StatusMaterial.IN_PROGRESS -> status.setInProgress()
                else -> status.clear()
            }
            // A locked material shows the lock and is drawn at half opacity. It stays tappable,
            // since the click listener does not check the lock.
            val locked = actualData.contains(IsLockComponent)
            lock.visibility = if (locked) View.VISIBLE else View.GONE
            itemView.alpha = if (locked) 0.5f else 1f
        }
    }

    private companion object {
        const val TYPE_SECTION = 1
        const val TYPE_MATERIAL = 2
    }
}
