/*
 * Stores one learning item of a module as one ORM row, built from its server DTO by the secondary
 * constructor, which copies each field and puts a default in place of every missing one. The image
 * is kept as JSON text in a private column, and the image property converts it to and from
 * ImageModel on each access. Tags are stored as one serialized list, and the track order string
 * becomes a TrackOrder.
 */
package com.elberex.learningprograms.data.db.tables

import com.elberex.common_api.data.model.ImageModel
import com.elberex.learningprograms.data.api.response.LearningItemDto
import com.google.gson.Gson
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A stored learning item (a program or a track) of a module; [id] is its LearningItemId. */
@DatabaseTable(tableName = "learning_items")
class LearningItemTable() {
    /**
     * The item's id is the primary key, so there is one row per item.
     */
    @DatabaseField(id = true, columnName = "id") var id: String = ""
    @DatabaseField(columnName = "entity_id") var entityId: Int = 0
    /** "learning_programs" or "trajectory". */
    @DatabaseField(columnName = "entity_type") var entityType: String = ""
    @DatabaseField(columnName = "module_id") var moduleId: Int = 0
    @DatabaseField(columnName = "module_name") var moduleName: String? = null
    @DatabaseField(columnName = "name") var name: String = ""
    @DatabaseField(columnName = "description") var description: String = ""
    /**
     * Private so that the image is only read and written through the image property, which
     * converts it with Gson.
     */
    @DatabaseField(columnName = "image") private var imageJson: String? = null
    @DatabaseField(columnName = "order") var order: Int = 0
    @DatabaseField(columnName = "updated_at") var updatedAt: Int = 0
    @DatabaseField(columnName = "category_id") var categoryId: Int = 0
    /**
     * Stored as one serialized blob of the whole list rather than as separate rows.
     */
    @DatabaseField(columnName = "tags", dataType = DataType.SERIALIZABLE) var tags: ArrayList<Int> = ArrayList()
    @DatabaseField(columnName = "is_required") var isRequired: Boolean = false
    /** Whether the item is listed on its own in the catalogue (not only inside a track). */
    @DatabaseField(columnName = "is_direct_available") var directAvailable: Boolean = true
    @DatabaseField(columnName = "in_rating") var inRating: Boolean = false
    /**
     * Kept nullable, so an absent maximum stays null instead of becoming 0 like the other numbers.
     */
    @DatabaseField(columnName = "max_points") var maxPoints: Int? = null
    @DatabaseField(columnName = "track_order") var trackOrder: TrackOrder = TrackOrder.None
    @DatabaseField(columnName = "deadline_for_passing_at") var deadlineForPassingAt: Int = 0
    @DatabaseField(columnName = "deadline_notice_time") var deadlineForPassingNoticeForTime: Int = 0
    @DatabaseField(columnName = "is_feedback_available") var isFeedbackAvailable: Boolean = false
    @DatabaseField(columnName = "is_feedback_comment_available") var isFeedbackCommentAvailable: Boolean = false
    @DatabaseField(columnName = "is_another_user_feedback_available") var isAnotherUserFeedbackAvailable: Boolean = false
    @DatabaseField(columnName = "feedback_count") var feedbackCount: Int = 0
    @DatabaseField(columnName = "feedback_average_mark") var feedbackAverageMark: Float = 0f
    /**
     * The DTO constructor does not set this field, so a row built from a DTO starts as false.
     */
    @DatabaseField(columnName = "favorite") var favorite: Boolean = false
    @DatabaseField(columnName = "allow_commenting") var allowCommenting: Boolean = false
    @DatabaseField(columnName = "count_comments") var countComments: Int = 0
    @DatabaseField(columnName = "count_new_comments") var countNewComments: Int = 0
    @DatabaseField(columnName = "is_commented") var isCommented: Boolean = false
    @DatabaseField(columnName = "allow_skip_material") var allowSkipMaterial: Boolean = false

    /** Kept as JSON in the "image" column. */
    var image: ImageModel?
        get() = imageJson?.let { Gson().fromJson(it, ImageModel::class.java) }
        set(value) {
            // Setting null clears the column. Each get parses the stored text again into a new
            // object, so a change made to a read ImageModel is not stored until it is set back.
            imageJson = value?.let { Gson().toJson(it) }
        }

    /**
     * A read-only view of directAvailable, which is the field the ORM column holds.
     */
    val isDirectAvailable: Boolean get() = directAvailable

    /** How a track opens its nodes: any order, one after another, or each from its date. */
    enum class TrackOrder { None, Sequence, Date }

    /**
     * Strings default to empty, numbers to 0 and flags to false; the exceptions are
     * directAvailable, which defaults to true, and maxPoints, which stays null.
     */
    constructor(dto: LearningItemDto) : this() {
        id = dto.learningItemId
        entityId = dto.entityId
        // The entity type is stored as the DTO sends it, without the renaming the statistic row
        // applies.
        entityType = dto.entityType
        moduleId = dto.moduleId
        moduleName = dto.moduleName
        name = dto.name.orEmpty()
        description = dto.description.orEmpty()
        // The DTO image is wrapped in an ImageModel, which the image setter turns into JSON.
        image = dto.image?.let { ImageModel(it) }
        order = dto.order ?: 0
        updatedAt = dto.updatedAt ?: 0
        categoryId = dto.categoryId ?: 0
        tags = ArrayList(dto.tags.orEmpty())
        isRequired = dto.isRequired ?: false
        directAvailable = dto.isDirectAvailable ?: true
        inRating = dto.inRating ?: false
        maxPoints = dto.maxPoints
        // Only "sequence" and "date" pick an order; null or any other string gives None.
        trackOrder = when (dto.trackOrder) {
            "sequence" -> TrackOrder.Sequence
            "date" -> TrackOrder.Date
            else -> TrackOrder.None
        }
        deadlineForPassingAt = dto.deadlineForPassingAt ?: 0
        deadlineForPassingNoticeForTime = dto.deadlineForPassingNoticeForTime ?: 0
        isFeedbackAvailable = dto.isFeedbackAvailable ?: false
        isFeedbackCommentAvailable = dto.isFeedbackCommentAvailable ?: false
        isAnotherUserFeedbackAvailable = dto.isAnotherUserFeedbackAvailable ?: false
        feedbackCount = dto.feedbackCount ?: 0
        feedbackAverageMark = dto.feedbackAverageMark ?: 0f
        allowCommenting = dto.allowCommenting ?: false
        countComments = dto.countComments ?: 0
        countNewComments = dto.countNewComments ?: 0
        isCommented = dto.isCommented ?: false
        allowSkipMaterial = dto.allowSkipMaterial ?: false
    }
}
