/*
 * Binds a help item's name into a title view; subclasses reuse the title and bind more.
 */
package com.elberex.authorization.screens.common.holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.R
import com.elberex.authorization.data.models.SupportItemModel

/** A title row of the login help list. */
open class SupportItemTextHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Protected so that subclassing holders can reach the same view.
     */
    protected val title: TextView = view.findViewById(R.id.title)

    open fun bind(actualData: SupportItemModel) {
        title.text = actualData.name
    }
}
