/*
 * Callback that reports which certificate row in the list was chosen.
 */
package com.elberex.results.screens.certificate_list.adapter

import com.elberex.core.data.Certificate

/** Told when a certificate row of the list is tapped. */
interface OnItemClickListener {
    fun onItemClick(certificate: Certificate)
}
