/*
 * Maps a draft answer row for ORMLite. Several rows with the same draftId make up one draft, and
 * each row answers one task field through answerId.
 */
package com.elberex.tasks.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One field's answer in draft [draftId]: a text ([value]), chosen option ids ([choices], comma
 * separated, with [comment]) or a file ([filePath], a file URI in the app's draft folder).
 */
@DatabaseTable(tableName = "task_answer_drafts")
class TaskAnswerDraftTable {
    /**
     * ORMLite stores this enum by constant name by default, so renaming a constant leaves rows
     * that are already saved unreadable as that value.
     */
    enum class Type { EMAIL, PHONE, DATE, TEXT, NUMBER, IMAGE, FILE, SINGLE_CHOICE, MULTIPLE_CHOICE }

    @DatabaseField(generatedId = true, columnName = "id")
    var id: Int = 0

    /**
     * Indexed for loading all the answers of one draft.
     */
    @DatabaseField(columnName = "draft_task_id", index = true)
    var draftId: Int = 0

    /** The task field this answers. */
    @DatabaseField(columnName = "answer_id")
    var answerId: Int = 0

    @DatabaseField
    var name: String = ""

    @DatabaseField(columnName = "type")
    var type: Type = Type.TEXT

    @DatabaseField
    var value: String? = null

    @DatabaseField
    var choices: String? = null

    @DatabaseField
    var comment: String? = null

    @DatabaseField(columnName = "file_path")
    var filePath: String? = null

    @DatabaseField(columnName = "file_name")
    var fileName: String? = null

    @DatabaseField(columnName = "file_size")
    var fileSize: Long = 0

    /**
     * Where a file answer was taken, with the time in the field below; all three stay null until
     * set.
     */
    @DatabaseField
    var lat: Double? = null

    @DatabaseField
    var lng: Double? = null

    @DatabaseField
    var time: Int? = null
}
