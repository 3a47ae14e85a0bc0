/*
 * execute resolves the page file and each image to a file in the web view assets folder,
 * downloading whatever is not there yet. It then rewrites the image URLs in the page text to
 * asset-loader URLs. Each download is registered with RemoveFileUseCase, and the blocking OkHttp
 * calls mean execute must run off the main thread.
 */
package com.elberex.learningprograms.usecase

import android.content.Context
import com.elberex.common_api.data.model.FileModel
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.core.usecase.RemoveFileUseCase
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import javax.inject.Inject

/**
 * The text of a longread page: its file and images from the device when they are there, else
 * fetched from the server into the app's files (kept only while the reader is open:
 * [RemoveFileUseCase]). The page's images are shown from the device, through the web views' asset
 * loader.
 */
class GetLongReadContentUseCase @Inject constructor(
    private val context: Context,
    private val removeFileUseCase: RemoveFileUseCase,
) {
    /**
     * The page's HTML file and the images it references, each identified by its server URL.
     */
    class Arguments(val file: FileModel, val images: List<FileModel>)

    /** The page's [content]; [justDownloaded] when its files were fetched for this reading. */
    class Result(val content: String, val justDownloaded: Boolean)

    /**
     * The client is created on the first download and reused for the rest.
     */
    private val client by lazy { OkHttpClient() }

    fun execute(arguments: Arguments): Result {
        var justDownloaded = false
        // The page file is fetched when missing. A failed fetch throws before anything is read.
        val page = local(arguments.file.url)
        if (!page.exists()) {
            fetch(arguments.file.url, page)
            justDownloaded = true
        }
        // readText decodes the file as UTF-8.
        var content = page.readText()
        arguments.images.forEach { image ->
            val file = local(image.url)
            if (!file.exists()) {
                fetch(image.url, file)
                justDownloaded = true
            }
            // Replaces every occurrence of the image's URL with the asset URL of its local file
            // name.
            content = content.replace(image.url, WebViewAssetLoaderProvider.urlOf(file.name))
        }
        return Result(content, justDownloaded)
    }

    private fun local(url: String): File =
        File(WebViewAssetLoaderProvider.folder(context), url.substringAfter("://").replace('/', '_').replace(':', '_'))

    private fun fetch(url: String, into: File) {
        // Blocking call; use closes the response whether or not the body was read.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            // A non-2xx response or a missing body throws IOException with the code and URL, and
            // nothing is written.
            if (!response.isSuccessful || body == null) throw IOException("${response.code} for $url")
            into.parentFile?.mkdirs()
            // The whole body is read into memory before it is written.
            into.writeBytes(body.bytes())
        }
        // Only files that were written successfully are registered for removal.
        removeFileUseCase.add(into)
    }
}
