/*
 * Gson models of comments: the read answer wraps a list of CommentDto, and NewCommentDto is the
 * body written back.
 */
package com.elberex.learningprograms.data.api.response

import com.google.gson.annotations.SerializedName

/** The comments of an entity. */
class CommentsDto(@SerializedName("comments") val comments: List<CommentDto>?) {
    /**
     * Only id is sure to be set; author name, text and creation time may each be missing.
     */
    class CommentDto(
        @SerializedName("id") val id: Int,
        @SerializedName("author_name") val authorName: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("created_at") val createdAt: Long?,
    )

    /** A comment to write on entity [id] of [contentType]. */
    class NewCommentDto(
        @SerializedName("entity_type") val contentType: String,
        @SerializedName("entity_id") val id: Int,
        @SerializedName("text") val text: String,
    )
}
