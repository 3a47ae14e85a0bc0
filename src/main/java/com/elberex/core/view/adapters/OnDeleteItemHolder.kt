/*
 * Called with the adapter position of the row to remove.
 */
package com.elberex.core.view.adapters

/** An adapter whose rows can be removed by the user (e.g. swiped away with [SwipeCallback]). */
interface OnDeleteItemHolder {
    fun onDeleteItem(position: Int)
}
