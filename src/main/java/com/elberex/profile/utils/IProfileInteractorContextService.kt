package com.elberex.profile.utils

import com.elberex.downloadable.Downloadable
import io.reactivex.Single

/** What the profile screens need of the device. */
interface IProfileInteractorContextService {
    /** Whether the server can be reached now. */
    fun isOnline(): Boolean

    /** Downloads the file at [url] into the app's cache; the path of the local copy. */
    fun loadFile(url: String?): Single<String>

    /** Whether [downloadable] is downloaded to the device. */
    fun isDownloaded(downloadable: Downloadable): Boolean

    /** The picture at [path] (a file path or file uri) as base64 text, for an upload. */
    fun convertImageToBase64(path: String): String

    /** Tells the navigation drawer to show the stored user again (name, avatar). */
    fun updateNavigationDrawer()
}
