/*
 * Fetches a material's file with OkHttp into the local file that FileDownloadStateProvider names
 * for its url, so InfoPdfPresenter can reuse a copy kept earlier. download blocks until the body
 * is written, so it has to run off the main thread, and it throws an IOException on a bad url or a
 * failed response.
 */
package com.elberex.info.screens.pdf

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.providers.FileDownloadStateProvider
import com.elberex.screens.types.base.interactor.Interactor
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import javax.inject.Inject

/**
 * Downloads an info material's file (a PDF to show, or another to open) into the app's files; a
 * relative url (the server's "/files/...") is taken from the API's host.
 */
class InfoPdfInteractor @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val fileStateProvider: FileDownloadStateProvider,
    @BaseUrl private val baseUrl: String
) : Interactor() {

    /** Where the local copy of [url] is kept: the file the list's download and the share take too. */
    fun localFile(url: String): File = File(fileStateProvider.getLocalFile(ApiFile(url, 0)))

    /** Downloads [url] to its [localFile]; throws when it can't be downloaded. */
    fun download(url: String): File {
        val file = localFile(url)
        // resolve keeps an absolute url as it is, while a path that begins with a slash keeps the
        // base url's scheme and host but replaces its path.
        okHttpClient.newCall(Request.Builder().url(baseUrl.toHttpUrl().resolve(url) ?: throw IOException("Bad url $url")).build()).execute().use { response ->
            val body = response.body
            // A failed status or a missing body ends the download before any file is written.
            if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code} for $url")
            // written under another name first, so a broken download is never taken for the file
            val part = File(file.path + ".part")
            part.outputStream().use { body.byteStream().copyTo(it) }
            // InfoPdfPresenter's existence check looks for the final name, so a copy counts as
            // kept only after this rename.
            part.renameTo(file)
        }
        return file
    }
}
