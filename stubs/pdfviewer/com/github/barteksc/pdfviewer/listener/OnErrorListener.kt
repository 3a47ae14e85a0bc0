// Stand-in of barteksc android-pdf-viewer's OnErrorListener (library not served).
package com.github.barteksc.pdfviewer.listener

/** Told when the document can't be read. */
fun interface OnErrorListener {
    fun onError(t: Throwable)
}
