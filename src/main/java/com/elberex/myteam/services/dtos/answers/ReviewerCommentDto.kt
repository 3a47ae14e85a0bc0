package com.elberex.myteam.services.dtos.answers

/** A reviewer's comment to one answer; [sendTime] in seconds. */
class ReviewerCommentDto(val id: Int, val user: QuestionDto.ReviewerDto, val text: String, val sendTime: Int)
