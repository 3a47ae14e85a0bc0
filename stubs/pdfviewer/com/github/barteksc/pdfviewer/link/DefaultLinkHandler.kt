// Stand-in of barteksc android-pdf-viewer's DefaultLinkHandler (library not served): the stand-in
// PDFView draws pages as images, so it has no links to hand over.
package com.github.barteksc.pdfviewer.link

import com.github.barteksc.pdfviewer.PDFView

/** The library's link handler of [pdfView]. */
class DefaultLinkHandler(private val pdfView: PDFView?) : LinkHandler
