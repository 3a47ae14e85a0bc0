/*
 * Adapts the presentation WebView for HTML packages and forwards each finished page to
 * HtmlPresenter.onPageLoaded.
 */
package com.elberex.core.screens.presentation.html

import android.view.View
import android.webkit.WebView
import com.elberex.core.R
import com.elberex.core.screens.presentation.PresentationAndroidView
import javax.inject.Inject

/** The WebView of an HTML package, with JavaScript and access to the downloaded files. */
class HtmlAndroidView @Inject constructor() : PresentationAndroidView<HtmlAndroidView, HtmlPresenter>() {

    /**
     * The settings go onto the WebView before the base class binds its client, so they are in
     * place for the first load; file access lets it open downloaded content.
     */
    override fun bindView(view: View) {
        view.findViewById<WebView>(R.id.web_layout).settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
        }
        super.bindView(view)
    }

    /**
     * Forwarded on every finish; the presenter makes sure its callback runs once.
     */
    override fun onPageLoaded(url: String?) {
        presenter.onPageLoaded()
    }
}
