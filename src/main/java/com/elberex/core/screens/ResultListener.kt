/*
 * A one-method callback that receives a screen's result of type T.
 */
package com.elberex.core.screens

/** Told the [result] of a screen that was opened to give one (e.g. a sheet's choice). */
fun interface ResultListener<T> {
    fun onResult(result: T)
}
