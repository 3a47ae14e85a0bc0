package com.elberex.core.services

/** Told when a list has been scrolled down to its last row. */
interface OnDownScrollListener {
    fun onScrollIsDown()
}
