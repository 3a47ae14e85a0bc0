/*
 * Hosts a presentation in a WebView and reflects its loading state: the progress indicator fades
 * in when a page starts and fades out when it finishes. A failed main-frame load swaps the WebView
 * for the error view. Both the menu's refresh and the error view's retry go to the presenter,
 * which calls hideError and reload back on this view. Subclasses hook into page completion through
 * onPageLoaded and may change the WebView before calling bindView.
 */
package com.elberex.core.screens.presentation

import android.graphics.Bitmap
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elberex.core.R
import com.elberex.screens.android.screen.base.AndroidView

/**
 * A WebView showing a presentation, titled after it, with "refresh" in the menu and a
 * "try again" view when the page fails to load.
 */
abstract class PresentationAndroidView<V : PresentationAndroidView<V, P>, P : PresentationPresenter<P, V, *, *>> :
    AndroidView<P>() {

    /**
     * Looked up lazily from root on first use, so it must not be touched before the layout is
     * bound.
     */
    private val web by lazy { root.findViewById<WebView>(R.id.web_layout) }
    private val error by lazy { root.findViewById<View>(R.id.error) }

    override fun getLayoutId(): Int = R.layout.screen_presentation

    /**
     * Null when the presenter has no arguments.
     */
    override fun getTitle(): String? = presenter.arguments?.title

    override fun bindView(view: View) {
        super.bindView(view)
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                fadeInProgress()
            }

            override fun onPageFinished(view: WebView, url: String?) {
                fadeOutProgress()
                // Runs on every finished page, including reloads and navigation inside the
                // content.
                onPageLoaded(url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Failures of subresources such as images or scripts are ignored; only the page
                // itself shows the error view.
                if (request.isForMainFrame) showError()
            }
        }
        // The retry button goes to onRefreshClickSupport, kept apart from the menu's
        // onRefreshClick.
        view.findViewById<View>(R.id.retry).setOnClickListener { presenter.onRefreshClickSupport() }
    }

    /** Called when a page of the content has loaded. */
    protected open fun onPageLoaded(url: String?) {}

    override fun getMenuResourceId(): Int = R.menu.menu_presentation

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        // Any other item is left unhandled by returning false.
        if (item.itemId != R.id.refresh) return false
        presenter.onRefreshClick()
        return true
    }

    fun openUrl(url: String) {
        // Clears an earlier error first, so a new url is never hidden behind the error view.
        hideError()
        web.loadUrl(url)
    }

    fun reload() {
        web.reload()
    }

    fun showError() {
        error.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the WebView's space in the layout while the error
        // shows.
        web.visibility = View.INVISIBLE
    }

    fun hideError() {
        error.visibility = View.GONE
        web.visibility = View.VISIBLE
    }

    override fun destroy() {
        super.destroy()
        // Run after super.destroy; the WebView must not be used after this.
        web.destroy()
    }
}
