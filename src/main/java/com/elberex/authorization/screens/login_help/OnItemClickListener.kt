/*
 * Single-method interface, so a lambda can serve as the tap callback of the login help list.
 */
package com.elberex.authorization.screens.login_help

import com.elberex.authorization.data.models.SupportItemModel

/** Told when a row of the login help list is tapped. */
fun interface OnItemClickListener {
    fun onItemClick(item: SupportItemModel)
}
