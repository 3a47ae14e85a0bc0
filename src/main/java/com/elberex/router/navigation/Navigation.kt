/*
 * Carries one navigation through a command and its controllers: the entry goes in, and from and
 * removed come out.
 */
package com.elberex.router.navigation

import com.elberex.router.StackEntry

/**
 * One navigation: the entry it goes to, and, once its command ran, the entry that was current
 * before and the entries it took off the history.
 */
class Navigation<T> @JvmOverloads constructor(val entry: StackEntry<T>? = null) {
    var from: StackEntry<T>? = null
    /**
     * Filled by remove, in removal order.
     */
    val removed: MutableList<StackEntry<T>> = ArrayList()
}
