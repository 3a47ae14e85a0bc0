/*
 * Describes one longread page. All of it is fixed at construction except progress and content, the
 * two fields the reader changes after the page is built.
 */
package com.elberex.learningprograms.data.model

import com.elberex.common_api.data.model.FileModel

/**
 * A page of a longread as the reader shows it: its [file] (HTML or Markdown, by [type]) and the
 * [images] it shows, at [order]; [content] is the page's text once loaded, [progress] how far it
 * was read (0 to 1), [nextPage] the title of the page after it (null on the last).
 */
class LongReadPageModel(
    val uuid: String,
    val title: String,
    val order: Int,
    val type: Type,
    val file: FileModel,
    val images: List<FileModel>,
    var progress: Float,
    val nextPage: String?,
) {
    var content: String = ""

    enum class Type { Html, Markdown }
}
