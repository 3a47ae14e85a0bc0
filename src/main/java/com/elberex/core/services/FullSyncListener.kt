package com.elberex.core.services

interface FullSyncListener {
    /** All was sent. */
    fun onSyncFinished()

    /** Nothing waits to be sent. */
    fun onSyncNotNeeded()

    /** Something waits to be sent, or the server refused it. */
    fun onSyncFailed()

    /** The server could not be reached. */
    fun onSyncError()
}
