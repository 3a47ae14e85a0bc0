/*
 * Wraps a history item together with the mark and the nested router that the commands look up.
 */
package com.elberex.router

/**
 * One item of a [Router]'s history, with an optional mark to go back to and an optional nested
 * router.
 */
class StackEntry<T>(val item: T) {
    var mark: String? = null
    var router: Router<T>? = null
}
