/*
 * Shadows WebView so tests see a page with a size and a scroll position. pageHeight estimates the
 * content height from the loaded HTML, and onMeasure and getContentHeight turn it into view sizes.
 * The scroll-range methods feed that height to scrolling, and touch moves scroll by the finger's
 * distance. loadUrl fetches local pages on a background thread and hands the text back through the
 * main looper, where it becomes loadedPage and triggers a relayout, so a fetched page only counts
 * once the looper has run.
 */
package com.elberex

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.net.URL

/**
 * The start command's web view: Robolectric's lays no page out, so it takes no room, its content
 * is 0 high and a finger moves nothing. Here it takes the room its parent gives (or its page's
 * height where it may choose), a page loaded as data is as high as its text and pictures take at
 * the view's width (16-pixel text, 20 a line, 16 between blocks, 200 a picture, in CSS pixels), as
 * a device's web view lays it out, and a finger's drag scrolls it. A page loaded by URL is fetched
 * from where it points (the stand-in on this machine, out of reach while the network is off, or the
 * device's file; other hosts give a blank page), laid out the same way, and the client hears it
 * start and finish, as a device's web view finishes each page it loads; a javascript: URL only runs.
 */
@Implements(WebView::class)
class DeviceWebView : ShadowWebView() {
    @RealObject
    private lateinit var view: WebView
    /**
     * The y of the last touch event, from which each move's drag distance is measured.
     */
    private var fingerY = 0f
    private val density get() = view.resources.displayMetrics.density
    /** The page last loaded by URL, once fetched. */
    private var loadedPage: String? = null

    /** The page's height in CSS pixels at the width [width] (screen pixels); 0 before it has a width. */
    private fun pageHeight(width: Int): Int {
        // A page fetched by URL wins over data loaded directly; with nothing loaded the height is
        // 0.
        val html = loadedPage ?: lastLoadDataWithBaseURL?.data ?: lastLoadData?.data ?: return 0
        // The CSS width is screen pixels divided by density: 1080 pixels at density 3 give 360.
        val cssWidth = (width / density).toInt().takeIf { it > 0 } ?: return 0
        // Script and style bodies are dropped and the text is split at block tags and line breaks;
        // the remaining tags vanish and each entity counts as one character.
        val blocks = html.replace(Regex("(?is)<(script|style)\\b.*?</\\1>"), "")
            .split(Regex("(?i)<(/?(p|div|h[1-6]|li|tr|blockquote|pre)\\b[^>]*|br\\s*/?)>"))
            .map { it.replace(Regex("<[^>]*>"), "").replace(Regex("&\\w+;"), "x").trim() }.filter { it.isNotEmpty() }
        // Each block takes 8 CSS pixels per character, rounded up to whole lines: 100 characters
        // at a width of 360 give 800/360, so 3 lines.
        val lines = blocks.sumOf { (it.length * 8 + cssWidth - 1) / cssWidth }
        // Two such blocks and one image give 16 + 6*20 + 2*16 + 200 = 368.
        return 16 + lines * 20 + blocks.size * 16 + Regex("(?i)<img\\b").findAll(html).count() * 200
    }

    @Implementation
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        super.loadUrl(url, additionalHttpHeaders)
        // A javascript: URL leaves the current page and its height as they are, and no client
        // callbacks follow.
        if (url.startsWith("javascript:")) return
        // Cleared so that the height falls back to directly loaded data, or to 0, until the fetch
        // lands.
        loadedPage = null
        // Only file URLs and loopback hosts are fetched; other hosts and malformed URLs give a
        // null text, which means a blank page.
        val fetched = runCatching { URL(url) }.getOrNull()?.takeIf { it.protocol == "file" || it.host in listOf("127.0.0.1", "localhost") }
        Thread {
            val text = fetched?.let { runCatching { it.readText() }.getOrNull() }
            // The result returns through the main looper, so loadedPage changes and the client is
            // called on the main thread, and only once the test idles it.
            Handler(Looper.getMainLooper()).post {
                loadedPage = text
                webViewClient?.onPageStarted(view, url, null)
                // Relayout makes onMeasure pick up the new page height.
                view.requestLayout()
                webViewClient?.onPageFinished(view, url)
            }
        }.start()
    }

    @Implementation
    protected fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val width = MeasureSpec.getSize(widthSpec)
        // Converts the CSS height back to screen pixels at the measured width.
        val page = (pageHeight(width) * density).toInt()
        val size = MeasureSpec.getSize(heightSpec)
        val height = when (MeasureSpec.getMode(heightSpec)) {
            MeasureSpec.EXACTLY -> size
            // AT_MOST takes the page height capped by the parent; UNSPECIFIED takes the page
            // height alone.
            MeasureSpec.AT_MOST -> minOf(page, size)
            else -> page
        }
        ReflectionHelpers.callInstanceMethod<Any>(
            view, "setMeasuredDimension",
            ClassParameter(Int::class.javaPrimitiveType, width), ClassParameter(Int::class.javaPrimitiveType, height),
        )
    }

    @Implementation
    protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean =
        reflector(Frame::class.java, view).setFrame(left, top, right, bottom)

    @Implementation
    fun getContentHeight(): Int = pageHeight(view.width)

    @Implementation
    protected fun computeVerticalScrollRange(): Int = maxOf((getContentHeight() * density).toInt(), view.height)

    @Implementation
    protected fun computeVerticalScrollOffset(): Int = view.scrollY

    @Implementation
    protected fun computeVerticalScrollExtent(): Int = view.height

    @Implementation(methodName = "onTouchEvent")
    fun onFingerEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            // A finger moving up (y falling) scrolls down by the same number of pixels, clamped
            // between the top and the last full screen of content.
            view.scrollTo(0, (view.scrollY + (fingerY - event.y).toInt()).coerceIn(0, computeVerticalScrollRange() - view.height))
        }
        fingerY = event.y
        // Every event is consumed so that the view keeps receiving the rest of the gesture.
        return true
    }
}

/** A view's own frame, which a web view leaves to its (here absent) engine. */
@ForType(View::class)
private interface Frame {
    @Direct
    fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean
}
