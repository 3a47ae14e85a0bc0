/*
 * Shapes of a task's answered fields and of their choice options, as the review screen receives
 * them.
 */
package com.elberex.myteam.services.dtos.answers

/**
 * One answered field of a task: its [type] ("text", "number", "email", "datetime", "phone",
 * "field_value", "file", "image", "multiple_choice"), the question [name], the answer [value]
 * (a file's url for files), the chosen [optionIds] of [options], and the reviewers' comments.
 */
class TaskFieldDto(
    val id: Int,
    val type: String,
    val name: String,
    val comment: String?,
    val value: String?,
    val fileSize: Long?,
    val optionIds: List<Int>?,
    val options: List<OptionDto>?,
    val isMultipleChoiceAllowed: Int,
    val reviewerComments: List<ReviewerCommentDto>?
) {
    /**
     * A choice of a multiple_choice field. The field's optionIds hold ids of these options.
     */
    class OptionDto(val id: Int, val answer: String)
}
