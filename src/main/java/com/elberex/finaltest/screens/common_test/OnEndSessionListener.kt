/*
 * A single-method fun interface, so a Kotlin lambda can be passed as the listener.
 */
package com.elberex.finaltest.screens.common_test

/** Told when a test's attempt has ended (and been stored). */
fun interface OnEndSessionListener {
    fun onEndSession()
}
