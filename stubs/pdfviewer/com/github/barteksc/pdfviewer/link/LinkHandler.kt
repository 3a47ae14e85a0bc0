// Stand-in of barteksc android-pdf-viewer's LinkHandler (library not served).
package com.github.barteksc.pdfviewer.link

/** Handles taps on links in a document. */
interface LinkHandler
