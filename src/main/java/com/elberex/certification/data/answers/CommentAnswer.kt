/*
 * A ToggleAnswer built as never correct. Its state lies in its text, files and review data rather
 * than in selection. isAnswered replaces the selection check: a text of only spaces counts as
 * empty. A file requirement holds only when uploads are also allowed.
 */
package com.elberex.certification.data.answers

/**
 * The free-text answer of an open question ([title]), with up to ten attached [files] when
 * [fileUploadAllowed]. It counts as answered when it has text, and the files when they are
 * [fileUploadRequired]. [isExpanded] gives a taller input field. In review, [adminComment] is the
 * reviewer's comment; [errors] are the files the server refused.
 */
class CommentAnswer(
    id: Int,
    val title: String?,
    val hint: String?,
    val isExpanded: Boolean,
    val fileUploadAllowed: Boolean = false,
    val fileUploadRequired: Boolean = false
) : ToggleAnswer(id, false) {

    var userAnswer: String = ""
    var adminComment: String? = null
    var error: Boolean = false
    val files: MutableList<FileItem> = mutableListOf()
    var errors: List<FileItem> = emptyList()

    val userAnswerTrimmed: String
        get() = userAnswer.trim()

    val isFileAvailable: Boolean
        get() = fileUploadAllowed

    val isFileRequired: Boolean
        get() = fileUploadAllowed && fileUploadRequired

    /**
     * Example: "ok" with required uploads and no files is not answered; adding one file makes it
     * answered.
     */
    override val isAnswered: Boolean
        get() = userAnswerTrimmed.isNotEmpty() && (!isFileRequired || files.isNotEmpty())
}
