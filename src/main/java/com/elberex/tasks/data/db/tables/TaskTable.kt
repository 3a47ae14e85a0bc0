/*
 * Maps a stored task row for ORMLite, keyed by the server's task id. The image is kept as a JSON
 * column and converted through the public image property on each access, with null staying null.
 * All other columns are plain values with defaults for a fresh row.
 */
package com.elberex.tasks.data.db.tables

import com.elberex.common_api.data.model.ImageModel
import com.google.gson.Gson
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The stored copy of an opened task; [savingDate] (Unix seconds) is when it was first stored, so
 * a row with a positive saving date counts as downloaded (offline).
 */
@DatabaseTable(tableName = "tasks")
class TaskTable {
    /**
     * The server's id is the primary key and is not generated, so there is one row per task.
     */
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0

    @DatabaseField(columnName = "category_id")
    var categoryId: Int = 0

    @DatabaseField
    var title: String = ""

    @DatabaseField
    var description: String = ""

    @DatabaseField(columnName = "is_new")
    var isNew: Boolean = false

    /** "none", "day", "week" or "month". */
    @DatabaseField(columnName = "answers_limit_type")
    var answersLimitType: String = "none"

    @DatabaseField(columnName = "is_answers_limit_reached")
    var isAnswersLimitReached: Boolean = false

    @DatabaseField(columnName = "answers_count")
    var answersCount: Int = 0

    @DatabaseField(columnName = "answers_limit")
    var answersLimit: Int = 0

    @DatabaseField(columnName = "is_check_required")
    var isCheckRequired: Boolean = false

    @DatabaseField(columnName = "submit_for_review_text")
    var submitForReviewText: String? = null

    @DatabaseField(columnName = "successful_completion_text")
    var successfulCompletionText: String? = null

    /** The image as JSON, read and written through [image]. */
    @DatabaseField(columnName = "image")
    private var imageJson: String? = null

    /**
     * Each get parses the JSON anew, so changing the returned object does not change the row;
     * assign image again to store a change.
     */
    var image: ImageModel?
        get() = imageJson?.let { Gson().fromJson(it, ImageModel::class.java) }
        set(value) {
            // Setting null clears the column.
            imageJson = value?.let { Gson().toJson(it) }
        }

    @DatabaseField(columnName = "is_favorite")
    var isFavorite: Boolean = false

    @DatabaseField(columnName = "is_geolocation_when_starting")
    var isGeolocationWhenStarting: Boolean = false

    @DatabaseField(columnName = "is_geolocation_when_sending")
    var isGeolocationWhenSending: Boolean = false

    @DatabaseField(columnName = "is_required_sending_geolocation")
    var isRequiredSendingGeolocation: Boolean = false

    @DatabaseField(columnName = "max_points")
    var maxPoints: Int = 0

    @DatabaseField(columnName = "is_rating")
    var isRating: Boolean = false

    /**
     * 0 by default, so a new row does not count as downloaded until a positive saving date is set.
     */
    @DatabaseField(columnName = "save_date")
    var savingDate: Int = 0
}
