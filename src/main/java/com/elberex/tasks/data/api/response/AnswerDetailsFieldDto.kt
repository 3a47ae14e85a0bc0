/*
 * Describes one answered field of a submitted answer, with its question, value, choices, where a
 * file was taken and the reviewer's comments on the field.
 */
package com.elberex.tasks.data.api.response

/**
 * One field of a submitted answer: a text [value], a file ([value] is its url, [pathToken] its
 * upload token) or chosen [optionIds]; with the reviewer's comments on it.
 */
class AnswerDetailsFieldDto(
    val id: Int,
    val type: String?,
    val question: String?,
    val value: String?,
    val pathToken: String?,
    val fileSize: Long?,
    val geolocation: Geolocation?,
    val options: List<TaskDto.Field.Option>?,
    val optionIds: List<String>?,
    val comment: String?,
    val reviewerComments: List<ReviewerComment>?,
) {
    /** Where a file was taken: [time] in Unix seconds. */
    class Geolocation(val lat: Double?, val lng: Double?, val time: Long?)

    /**
     * A comment on the field, reusing the answer's user shape for its author.
     */
    class ReviewerComment(val id: Int, val text: String, val sendTime: Long, val user: AnswerDetailsDto.UserDto)
}
