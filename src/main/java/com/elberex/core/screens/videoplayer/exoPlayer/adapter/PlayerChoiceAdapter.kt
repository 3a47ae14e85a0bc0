package com.elberex.core.screens.videoplayer.exoPlayer.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/** The choices of a player sheet (a title each, the chosen one checked); a tapped one goes to [listener] with [action]. */
abstract class PlayerChoiceAdapter(private val listener: OnComponentClickListener, private val action: String) : ComponentAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: Presenter<*, *, *, *>): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> =
        Holder(inflateView(parent, R.layout.item_player_choice))

    private inner class Holder(view: View) : ComponentHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)

        init {
            view.setOnClickListener { actualData?.let { listener.onComponentClick(it, action) } }
        }

        override fun refreshState(actualData: ComponentData) {
            title.text = actualData.get<TitleComponent>()?.title
            title.isSelected = actualData.contains(IsSelectedComponent)
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (title.isSelected) R.drawable.ic_check else 0, 0)
        }
    }
}
