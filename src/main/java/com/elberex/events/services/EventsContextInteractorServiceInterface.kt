/*
 * Declares the file and network operations the events screens rely on: fetching a file
 * asynchronously to a local path, deleting such a file and checking connectivity.
 */
package com.elberex.events.services

import com.elberex.commonresources.data.api.ApiFile
import io.reactivex.Single

/** Files and the network as the events screens use them. */
interface EventsContextInteractorServiceInterface {
    /** Downloads [apiFile] (or finds it downloaded) and gives its local path. */
    fun loadFile(apiFile: ApiFile): Single<String>

    /** Deletes the downloaded file at [path]. */
    fun removeFile(path: String)

    fun isOnline(): Boolean
}
