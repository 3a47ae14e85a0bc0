package com.elberex.core.services

/** Loads [page] (counted from 1) of a list and reports the end to [onLoadCallback]. */
fun interface OnRequestPageListener {
    fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback)
}
