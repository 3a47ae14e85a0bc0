/*
 * Holds one lock-timer unit's kind, number and display text.
 */
package com.elberex.authorization.data.models

class LoginLockTimerItemModel(val type: ItemType, val value: Int, val description: String) {

    enum class ItemType{
        DAY, HOUR, MINUTE, SECOND
    }
}
