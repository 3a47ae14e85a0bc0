package com.elberex.core.screens.tasks

/** File extensions (lower case, without the dot) the app shows itself rather than handing to another app. */
object LimitConstant {
    /** Opened in the PDF viewer. */
    val supportedExtensionDocumentPdf = listOf("pdf")

    /** Shown in the full-screen image viewer. */
    val supportedExtensionImageJpgJpegPng = listOf("jpg", "jpeg", "png")

    /** Further image formats an image preview can show. */
    val supportedExtensionImage = listOf("gif", "bmp", "webp", "heic")
}
