/*
 * Loads an HTML string into a WebView with no base URL.
 */
package com.elberex.core

import android.webkit.WebView

/** Shows the HTML [html] (UTF-8) in the view; its relative links have no base. */
fun WebView.loadDataWithBaseURL(html: String) {
    // A null base leaves relative links unresolved; the history entry is about:blank.
    loadDataWithBaseURL(null, html, "text/html", "UTF-8", "about:blank")
}
