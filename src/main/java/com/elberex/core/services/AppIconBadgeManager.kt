package com.elberex.core.services

/** Shows a count on the app's launcher icon. */
interface AppIconBadgeManager {
    fun setCount(count: Int)
}
