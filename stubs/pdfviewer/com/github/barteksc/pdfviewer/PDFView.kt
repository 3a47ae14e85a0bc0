// Stand-in of barteksc android-pdf-viewer's PDFView (the library is not served by the registry):
// only the members the app calls; pages are drawn with the platform's PdfRenderer.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import com.github.barteksc.pdfviewer.link.LinkHandler
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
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

        fun swipeHorizontal(horizontal: Boolean) = this

        fun onLoad(listener: OnLoadCompleteListener) = apply { onLoad = listener }

        fun onError(listener: OnErrorListener) = apply { onError = listener }

        /** The gap between pages, in dp. */
        fun spacing(spacing: Int) = apply { this.spacing = spacing }

        fun linkHandler(handler: LinkHandler) = this

        fun load() {
            pages.removeAllViews()
            try {
                PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
                    val gap = (spacing * resources.displayMetrics.density).toInt()
                    for (index in 0 until renderer.pageCount) {
                        renderer.openPage(index).use { page ->
                            val bitmap = Bitmap.createBitmap(page.width.coerceAtLeast(1), page.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                            bitmap.eraseColor(Color.WHITE)
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            pages.addView(ImageView(context).apply {
                                adjustViewBounds = true
                                setImageBitmap(bitmap)
                                setPadding(0, if (index == 0) 0 else gap, 0, 0)
                            })
                        }
                    }
                    onLoad?.loadComplete(renderer.pageCount)
                }
            } catch (e: Throwable) {
                onError?.onError(e)
            }
        }
    }
}
