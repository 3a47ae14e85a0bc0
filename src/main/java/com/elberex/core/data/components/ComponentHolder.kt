package com.elberex.core.data.components

import android.view.View
import com.elberex.core.data.ComponentData
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/** A row of a [ComponentAdapter] list. */
abstract class ComponentHolder(
    itemView: View,
    presenter: Presenter<*, *, *, *> = EmptyPresenter()
) : ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>(itemView, presenter)
