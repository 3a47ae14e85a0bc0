/*
 * Stores a task's answer field for offline use. The secondary constructor copies a server field:
 * null texts become empty strings, a missing order becomes 0, 0/1 flags become booleans, and
 * options are kept as JSON. The no-argument constructor is the one ORMLite needs to read rows.
 * Options are decoded again on every read.
 */
package com.elberex.tasks.data.db.tables

import com.elberex.core.toBoolean
import com.elberex.tasks.data.api.response.TaskDto
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A stored answer field of task [taskId]; [type] is the server's field type ("text", "file", ...). */
@DatabaseTable(tableName = "task_fields")
class TaskFieldTable() {
    /**
     * The server's field id is the primary key and is not generated, so a given field always has
     * one row key.
     */
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0

    /**
     * Indexed for loading one task's fields.
     */
    @DatabaseField(columnName = "task_id", index = true)
    var taskId: Int = 0

    @DatabaseField
    var type: String = ""

    @DatabaseField
    var question: String = ""

    @DatabaseField
    var hint: String = ""

    @DatabaseField(columnName = "field_order")
    var order: Int = 0

    @DatabaseField(columnName = "is_required")
    var isRequired: Boolean = false

    @DatabaseField(columnName = "is_scan_available")
    var isScanAvailable: Boolean = false

    @DatabaseField(columnName = "is_compile_geolocation")
    var isCompileGeolocation: Boolean = false

    @DatabaseField(columnName = "is_camera_only")
    var isCameraOnly: Boolean = false

    @DatabaseField(columnName = "is_multiple_choice_allowed")
    var isMultipleChoiceAllowed: Boolean = false

    @DatabaseField(columnName = "display_as_dropdown")
    var displayAsDropdown: Boolean = false

    @DatabaseField(columnName = "is_comment_allowed")
    var isCommentAllowed: Boolean = false

    /** The choice options as JSON, read through [options]. */
    @DatabaseField(columnName = "options")
    private var optionsJson: String? = null

    val options: List<TaskDto.Field.Option>?
        get() = optionsJson?.let {
            // The TypeToken subclass keeps the element type List<Option> at runtime, which Gson
            // needs to build Option objects.
            Gson().fromJson(it, object : TypeToken<List<TaskDto.Field.Option>>() {}.type)
        }

    constructor(taskId: Int, dto: TaskDto.Field) : this() {
        this.id = dto.id
        this.taskId = taskId
        type = dto.type.orEmpty()
        question = dto.question.orEmpty()
        hint = dto.hint.orEmpty()
        order = dto.order ?: 0
        // Each 0/1 flag goes through toBoolean from core.
        isRequired = dto.isRequired.toBoolean()
        isScanAvailable = dto.isScanAvailable.toBoolean()
        isCompileGeolocation = dto.isCompileGeolocation.toBoolean()
        isCameraOnly = dto.isCameraOnly.toBoolean()
        isMultipleChoiceAllowed = dto.isMultipleChoiceAllowed.toBoolean()
        displayAsDropdown = dto.displayAsDropdown.toBoolean()
        isCommentAllowed = dto.isCommentAllowed.toBoolean()
        // A null options list stays null rather than becoming "[]", so options reads back null; an
        // empty list is stored as "[]" and reads back empty.
        optionsJson = dto.options?.let { Gson().toJson(it) }
    }
}
