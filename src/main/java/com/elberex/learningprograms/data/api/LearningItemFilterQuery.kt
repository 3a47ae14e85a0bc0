/*
 * Gson sends ids alone, because every other field is @Transient. from turns the shared filter
 * model into a query that has no ids.
 */
package com.elberex.learningprograms.data.api

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.learningprograms.data.model.LearningItemsSharedFilterModel
import com.google.gson.annotations.SerializedName

/**
 * Which learning items to read: the server is sent only [ids]; every other field filters the
 * stored items (a null field does not filter).
 */
class LearningItemFilterQuery {
    @SerializedName("ids")
    var ids: List<String>? = null

    @Transient var categoryId: Int? = null
    @Transient var directAvailable: Boolean? = null
    @Transient var contentType: List<String>? = null
    @Transient var required: Boolean? = null
    /** Deadline statuses; a warning deadline counts as [StatusMaterial.ASSIGNED]. */
    @Transient var deadline: List<StatusMaterial>? = null
    @Transient var status: List<StatusMaterial>? = null
    @Transient var tags: List<Int>? = null
    /** Text the name contains, case ignored. */
    @Transient var query: String? = null
    @Transient var sort: Sort? = null

    /**
     * A getter with no backing field, so Gson writes nothing for it either.
     */
    val isDirectAvailable: Boolean? get() = directAvailable

    enum class Sort { Default, NewFirst, Alphabet, Deadline, Mark }

    /**
     * ids, categoryId, directAvailable and query are not set here and stay null.
     */
    companion object {
        /** The query of the shared filters: the chosen tag and filter options. */
        fun from(model: LearningItemsSharedFilterModel) = LearningItemFilterQuery().apply {
            // One chosen tag becomes a one-item list. With no tag, tags stays null, so tags then
            // do not filter.
            tags = model.tag?.let { listOf(it) }
            required = model.required
            contentType = model.contentType
            status = model.status
            deadline = model.deadline
            sort = model.sort
        }
    }
}
