/*
 * Is the base of the dashboard's holders, keeping the bound data so that later clicks can read it.
 */
package com.elberex.profile.screens.dashboard.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A dashboard row (a widget or an item of one); [actualData] is what it shows now. */
open class CommonWidgetHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Null until the first bind; click handlers read it and return when it is null.
     */
    var actualData: T? = null

    open fun onBind(actualData: T) {
        this.actualData = actualData
    }

    /** A widget bound with its title: rows without a title show only the data. */
    open fun onBind(actualData: T, title: String) {
        // The title is dropped here, so holders that show one override this overload.
        onBind(actualData)
    }
}
