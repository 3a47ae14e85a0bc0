/*
 * Maps URLs under the library's default domain and the /files/ path to the app's internal web
 * folder, so web views load local files over https.
 */
package com.elberex.core.services

import android.content.Context
import androidx.webkit.WebViewAssetLoader
import java.io.File

/**
 * Serves the app's local files to its web views: a file of [folder] is at [urlOf] its name.
 */
class WebViewAssetLoaderProvider(private val context: Context) {

    /**
     * Built on first use. The handler serves names relative to folder(context), which also creates
     * that folder.
     */
    val assetLoader: WebViewAssetLoader by lazy {
        WebViewAssetLoader.Builder()
            .addPathHandler(PATH, WebViewAssetLoader.InternalStoragePathHandler(context, folder(context)))
            .build()
    }

    companion object {
        private const val PATH = "/files/"

        /** The pages' origin, from which their local files are served. */
        const val BASE_URL = "https://" + WebViewAssetLoader.DEFAULT_DOMAIN + "/"

        /** The folder of the files served (in the app's internal files). */
        fun folder(context: Context): File = File(context.filesDir, "web").apply { mkdirs() }

        /**
         * For "a.html" this gives the default domain's https URL followed by /files/a.html, which
         * is the path assetLoader answers.
         */
        fun urlOf(fileName: String): String = "https://" + WebViewAssetLoader.DEFAULT_DOMAIN + PATH + fileName
    }
}
