/*
 * Models one parsed page of an entity's reviews: the items on it, a summary of all its marks and
 * the paging meta, whose nextPage tells whether another page follows. Every part is nullable, so
 * an answer that lacks one still parses.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/** A page of the reviews of an entity, newest first, with the marks of all its reviews ([summary]). */
class ReviewsPageDto(
    @SerializedName("reviews") val reviews: List<Item>?,
    @SerializedName("summary") val summary: Summary?,
    @SerializedName("meta") val meta: PageMetaDto?,
) {
    /**
     * One listed review. Its mark and the ids of the entity and the author are required, while the
     * name, image, text, status, times and hidden flag may be absent.
     */
    class Item(
        @SerializedName("entity_id") val entityId: Int,
        @SerializedName("user_id") val userId: Int,
        @SerializedName("user_name") val userName: String?,
        @SerializedName("image") val image: Image?,
        @SerializedName("mark") val mark: Int,
        @SerializedName("comment") val comment: String?,
        @SerializedName("status") val status: String?,
        @SerializedName("created_at") val createdAt: Long?,
        @SerializedName("updated_at") val updatedAt: Long?,
        @SerializedName("is_hidden") val isHidden: Boolean?,
    )

    /** The [average] of [count] marks, [marks] how many of each (index 0: one star), the caller's own mark ([myMark]). */
    class Summary(
        @SerializedName("average") val average: Double?,
        @SerializedName("count") val count: Int?,
        @SerializedName("marks") val marks: List<Int>?,
        @SerializedName("my_mark") val myMark: Int?,
    )
}
