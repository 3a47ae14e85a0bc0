/*
 * Shows a PDF in this screen's layout, with the toolbar titled from the arguments and its back
 * button navigating back. onCreate sets the empty frame to Loading and then resolves the document
 * on the IO dispatcher through fetch. On success the frame switches to Content and the PDFView
 * loads the file. A failure in fetch or in the PDFView shows the error in the empty frame.
 */
package com.elberex.core.screens.pdf

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elberex.R
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.lazyInject
import com.elberex.core.view.ElberexToolbar
import com.github.barteksc.pdfviewer.PDFView
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A PDF document (PdfArguments): fetched into the app's cache (a local path or file url is read
 * in place) and shown page by page; the arguments' callback runs once it is shown.
 */
class PdfAndroidScreen : ElberexScreen() {

    /**
     * Resolved on first use, which happens inside fetch on the IO dispatcher and only for http
     * urls.
     */
    private val client: OkHttpClient by lazyInject()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_pdf, container, false)

    override fun onCreate() {
        super.onCreate()
        // Without PdfArguments the method returns at once, so the toolbar gets no title or
        // listener and nothing is loaded.
        val args = arguments as? PdfArguments ?: return
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.title = args.title
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }
        val empty = root.findViewById<EmptyFrameView>(R.id.empty)
        val pdfView = root.findViewById<PDFView>(R.id.pdf_view)
        // Set before the coroutine starts, so the spinner shows for the whole fetch.
        empty.state = EmptyFrameView.State.Loading
        getLifeCycleScope().launch {
            // runCatching turns a thrown IOException, such as "HTTP 404" from fetch, into the
            // onFailure branch below.
            runCatching { withContext(Dispatchers.IO) { fetch(args.url) } }
                .onSuccess { file ->
                    empty.state = EmptyFrameView.State.Content
                    // A file that was fetched can still fail to parse; that reaches onError, and
                    // the callback runs only from onLoad.
                    pdfView.fromFile(file)
                        .onLoad { args.callback?.invoke() }
                        .onError { empty.showError(it) }
                        .load()
                }
                .onFailure { empty.showError(it) }
        }
    }

    /**
     * Blocking download, so it must run off the main thread, as onCreate does through
     * Dispatchers.IO.
     */
    private fun fetch(url: String): File {
        if (!url.startsWith("http")) return File(url.removePrefix("file://"))
        // The cache name depends only on the url's hashCode, so opening the same url again
        // overwrites the earlier copy.
        val file = File(context.cacheDir, "pdf_${url.hashCode()}.pdf")
        // use closes the response even when the status check throws.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            // The body is copied to the cache file as a stream, overwriting what the file held
            // before.
            file.outputStream().use { output -> response.body!!.byteStream().copyTo(output) }
        }
        return file
    }
}
