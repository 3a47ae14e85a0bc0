/*
 * Serves the profile screens' device needs through Android and OkHttp: connectivity from the
 * network state provider, downloads into the cache, base64 of local pictures and a profile-changed
 * event for the drawer. loadFile returns a Single that runs on the IO scheduler once subscribed.
 * The other methods run on the caller's thread.
 */
package com.elberex.profile.utils

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.downloadable.DownloadService
import com.elberex.downloadable.Downloadable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import javax.inject.Inject

/** The device services of the profile screens: network state, files and downloads, the drawer. */
class ProfileInteractorContextService @Inject constructor(
    private val networkStateProvider: NetworkStateProvider,
    private val context: Context,
    private val okHttpClient: OkHttpClient,
    private val eventBus: AppEventBus
) : IProfileInteractorContextService {
    override fun isOnline(): Boolean = networkStateProvider.isConnected

    override fun loadFile(url: String?): Single<String> = Single.fromCallable {
        if (url.isNullOrEmpty()) throw IOException("No file to load")
        // The copy is named from the url's hash and its last path segment without the query, so
        // ".../a/pic.png?s=2" gives "profile_<hash>_pic.png". Loading the same url again
        // overwrites that file.
        val file = File(context.cacheDir, "profile_${url.hashCode()}_${url.substringAfterLast('/').substringBefore('?')}")
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            // A non-2xx answer or a missing body fails the Single with an IOException.
            if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code}")
            file.outputStream().use { body.byteStream().copyTo(it) }
        }
        file.path
    }.subscribeOn(Schedulers.io())

    override fun isDownloaded(downloadable: Downloadable): Boolean = DownloadService.binder(context).isDownloaded(downloadable)

    override fun convertImageToBase64(path: String): String {
        val uri = Uri.parse(path)
        val bytes = if (uri.scheme == "content") {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("Cannot read $path")
        } else {
            File(uri.path ?: path).readBytes()
        }
        // NO_WRAP keeps the base64 text on one line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    override fun updateNavigationDrawer() {
        eventBus.fireEventOnUiThread(CoreEvents.ProfileChanged())
    }
}
