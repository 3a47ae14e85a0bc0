/*
 * One callback with no arguments and no result.
 */
package com.elberex.view

/**
 * Told when the user asks for a sync.
 */
interface SyncClickListener {
    fun onSyncClick()
}
