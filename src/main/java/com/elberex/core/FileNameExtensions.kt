/*
 * Checks a url or file name by its extension and turns empty strings into null. The extension
 * comes from the last path segment, with any query dropped and letters lowered.
 */
package com.elberex.core

/** Whether this url or file name names a PDF (by its extension, any case; a query is ignored). */
fun String.isPdf(): Boolean = extension() == "pdf"

/** Whether this url or file name names a picture the app shows itself (png, jpg, jpeg, gif, webp). */
fun String.isImageFile(): Boolean = extension() in setOf("png", "jpg", "jpeg", "gif", "webp")

/** This string, or null when it is null or empty. */
fun String?.takeNotEmpty(): String? = this?.takeIf { it.isNotEmpty() }

/**
 * "docs/File.PDF?v=2" gives "pdf"; "a.b/readme" gives an empty string, because the dot belongs to
 * an earlier segment.
 */
private fun String.extension(): String = substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").lowercase()
