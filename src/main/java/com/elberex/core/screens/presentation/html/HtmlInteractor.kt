/*
 * Resolves content through the base interactor and turns absolute paths into file URIs for the web
 * view.
 */
package com.elberex.core.screens.presentation.html

import com.elberex.core.screens.presentation.PresentationInteractor

class HtmlInteractor : PresentationInteractor() {

    override suspend fun getContentUri(url: String): String? {
        val uri = super.getContentUri(url)
        return if (uri!= null) {
            if (uri.startsWith("/")) {
                "file://$uri"
            } else {
                uri
            }
        } else {
            null
        }
    }
}
