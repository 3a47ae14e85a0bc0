/*
 * Recolours every item icon of a menu with one colour resource.
 */
package com.elberex.core.utils

import android.content.Context
import android.view.Menu
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.elberex.R

/** Helpers of toolbar menus. */
object MenuUtils {
    /** Tints the icons of [menu]'s items in the colour of the toolbar's elements. */
    fun customizeMenuItemsColor(menu: Menu, context: Context) {
        // The colour is read once and used for every item.
        val color = ContextCompat.getColor(context, R.color.navBarElement)
        for (i in 0 until menu.size()) {
            // Items without an icon are skipped; mutate keeps the tint on this icon instead of on
            // every other use of the same drawable.
            menu.getItem(i).icon?.let { icon ->
                menu.getItem(i).icon = DrawableCompat.wrap(icon.mutate()).also { DrawableCompat.setTint(it, color) }
            }
        }
    }
}
