package com.elberex.learningprograms.data.api.response

import com.google.gson.annotations.SerializedName

/** The comments of an entity. */
class CommentsDto(@SerializedName("comments") val comments: List<CommentDto>?) {
    class CommentDto(
        @SerializedName("id") val id: Int,
        @SerializedName("author_name") val authorName: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("created_at") val createdAt: Long?,
    )
}
