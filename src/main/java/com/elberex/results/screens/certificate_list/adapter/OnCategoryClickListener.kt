/*
 * Callback for expanding or collapsing a group header in the certificate list.
 */
package com.elberex.results.screens.certificate_list.adapter

/** Told when a group header's expand control is tapped, with the header's position and state. */
interface OnCategoryClickListener {
    fun onCategoryClick(position: Int, isExpanded: Boolean)
}
