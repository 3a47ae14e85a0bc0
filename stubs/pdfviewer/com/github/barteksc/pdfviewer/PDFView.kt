// Stand-in of barteksc android-pdf-viewer's PDFView (the library is not served by the registry):
// only the members the app calls; pages are rendered by PDFBox (the served PDF library).
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import com.github.barteksc.pdfviewer.link.LinkHandler
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import java.io.File

/** Shows the pages of a PDF file one under the other in a vertical scroll. */
class PDFView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private val pages = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        addView(pages)
    }

    fun fromFile(file: File): Configurator = Configurator(file)

    /** The settings of one load; [load] shows the file. */
    inner class Configurator(private val file: File) {
        private var onLoad: OnLoadCompleteListener? = null
        private var onError: OnErrorListener? = null
        private var spacing = 0

        fun enableSwipe(enable: Boolean) = this

        // Ignored, unlike the library: pages always stack vertically, never side by side.
        fun swipeHorizontal(horizontal: Boolean) = this

        fun onLoad(listener: OnLoadCompleteListener) = apply { onLoad = listener }

        fun onError(listener: OnErrorListener) = apply { onError = listener }

        /** The gap between pages, in dp. */
        fun spacing(spacing: Int) = apply { this.spacing = spacing }

        // Ignored, unlike the library, which passes taps on links to it.
        fun linkHandler(handler: LinkHandler) = this

        // Renders every page at once on the caller's thread, whereas the library loads in the
        // background and renders only what comes into view.
        fun load() {
            pages.removeAllViews()
            try {
                Loader.loadPDF(file).use { document ->
                    val renderer = PDFRenderer(document)
                    val gap = (spacing * resources.displayMetrics.density).toInt()
                    for (index in 0 until document.numberOfPages) {
                        // a page at the screen's density, its pixels copied into a bitmap
                        val image = renderer.renderImage(index, resources.displayMetrics.density)
                        val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
                        bitmap.setPixels(image.getRGB(0, 0, image.width, image.height, null, 0, image.width), 0, image.width, 0, 0, image.width, image.height)
                        pages.addView(ImageView(context).apply {
                            adjustViewBounds = true
                            setImageBitmap(bitmap)
                            setPadding(0, if (index == 0) 0 else gap, 0, 0)
                        })
                    }
                    onLoad?.loadComplete(document.numberOfPages)
                }
            } catch (e: Throwable) {
                onError?.onError(e)
            }
        }
    }
}
