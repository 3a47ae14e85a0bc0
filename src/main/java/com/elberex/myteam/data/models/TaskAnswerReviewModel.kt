package com.elberex.myteam.data.models

/** The manager's comment to one answer ([id], of [type]) sent with the review. */
class TaskAnswerReviewModel(val id: Int, val type: String, val reviewerCommentInput: String)
