/*
 * Standard popup menu row: it inflates popup_menu_item, binds a MenuData's text and optional start
 * icon to its text view, and on click runs the item's listener before closing the popup through
 * the DismissPopup it was given.
 */
package com.elberex.core.view

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.elberex.core.R

class DefaultMenuItem(
    context: Context,
    dismissPopup: DismissPopup,
) : MenuItem(View.inflate(context, R.layout.popup_menu_item, null), dismissPopup) {

    private val menuItemView = itemView.findViewById<AppCompatTextView>(R.id.menu_item)

    override fun applyData(data: MenuData) {
        with(menuItemView) {
            setText(data.textId)
            setCompoundDrawablesWithIntrinsicBounds(

                with(data.iconId) {
                    // A null or 0 icon id leaves the row without a start drawable.
                    if (this != null && this != 0) {
                        ContextCompat.getDrawable(itemView.context, this)
                    } else null
                }, null, null, null
            )

            setOnClickListener {
                data.clickListener.invoke()
                dismissPopup.dismiss()
            }
        }
    }
}
