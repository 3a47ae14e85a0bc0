// Stand-in of barteksc android-pdf-viewer's OnLoadCompleteListener (library not served).
package com.github.barteksc.pdfviewer.listener

/** Told when the document is shown, with its page count. */
fun interface OnLoadCompleteListener {
    fun loadComplete(nbPages: Int)
}
