/*
 * Routes the navigation of a page's secondary web window to the page holder's link handler.
 */
package com.elberex.learningprograms.screens.longread2

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The client of the off-screen window a page opens (window.open, a target="_blank" link): the
 * address it goes to is handed to the page holder's link handler instead of loading there.
 */
fun temporalWebWindowClient(holder: LongReadPagesAdapter.LongReadPageHolder): WebViewClient = object : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // The full address, query included, goes to the holder's link handler.
        holder.linkHandler.handle(request.url.toString())
        // Returning true tells the WebView not to load the address itself.
        return true
    }
}
