/*
 * Base for popup-menu row holders: subclasses fill the row in applyData and get the DismissPopup
 * needed to close the menu.
 */
package com.elberex.core.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of a popup menu; a tap on it closes the menu through [dismissPopup]. */
abstract class MenuItem(itemView: View, protected val dismissPopup: DismissPopup) : RecyclerView.ViewHolder(itemView) {
    abstract fun applyData(data: MenuData)
}
