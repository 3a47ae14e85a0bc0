/*
 * Maps the header row of one task draft for ORMLite. Its field answers are TaskAnswerDraftTable
 * rows whose draftId points at this row's generated id.
 */
package com.elberex.tasks.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A draft answer of task [taskId]. Times are Unix seconds; the draft expires at [deleteAt]. The
 * start location is kept when the task asks for one ([startTime] is null otherwise).
 */
@DatabaseTable(tableName = "task_drafts")
class TaskDraftTable {
    @DatabaseField(generatedId = true, columnName = "id")
    var id: Int = 0

    /**
     * Indexed for finding the drafts of a task.
     */
    @DatabaseField(columnName = "task_id", index = true)
    var taskId: Int = 0

    @DatabaseField
    var name: String = ""

    @DatabaseField(columnName = "created_at")
    var createdAt: Int = 0

    @DatabaseField(columnName = "delete_at")
    var deleteAt: Int = 0

    /**
     * Start location: startLat, startLng and startTime are kept together and stay null unless the
     * task asks for a start location.
     */
    @DatabaseField(columnName = "start_lat")
    var startLat: Double? = null

    @DatabaseField(columnName = "start_lng")
    var startLng: Double? = null

    @DatabaseField(columnName = "start_time")
    var startTime: Int? = null

    /** True once the analytics event of this draft has been sent. */
    @DatabaseField(columnName = "analytic_send")
    var analyticSend: Boolean = false
}
