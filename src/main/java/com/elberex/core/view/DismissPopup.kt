/*
 * A one-method hook that menu rows call to close the popup they belong to.
 */
package com.elberex.core.view

/** Closes a popup menu (see CustomPopupMenuBuilder). */
interface DismissPopup {
    fun dismiss()
}
