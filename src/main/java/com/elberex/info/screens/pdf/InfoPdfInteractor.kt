package com.elberex.info.screens.pdf

import android.content.Context
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.types.base.interactor.Interactor
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import javax.inject.Inject

/** Downloads an info material's file (a PDF to show, or another to open) into the app's cache. */
class InfoPdfInteractor @Inject constructor(
    private val okHttpClient: OkHttpClient,
    @AppContext private val context: Context
) : Interactor() {

    /** Where the local copy of [url] is kept. */
    fun localFile(url: String): File = File(context.cacheDir, "info_" + url.hashCode() + "_" + url.substringAfterLast('/').substringBefore('?'))

    /** Downloads [url] to its [localFile]; throws when it can't be downloaded. */
    fun download(url: String): File {
        val file = localFile(url)
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code} for $url")
            file.outputStream().use { body.byteStream().copyTo(it) }
        }
        return file
    }
}
