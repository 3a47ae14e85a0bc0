/*
 * Callback that receives the path or uri of a picked file.
 */
package com.elberex.profile.utils

/** Takes a picked file: its path or content uri (null or empty when nothing was picked). */
interface OnTransferUri {
    fun onTransfer(path: String?)
}
