/*
 * EmptyDataObserver calls one of the two after each change that can alter the count.
 */
package com.elberex.screens.android.screen.list

/** Told whether a list became empty or got items. */
interface OnEmptyListener {
    fun onEmpty()
    fun onNotEmpty()
}
