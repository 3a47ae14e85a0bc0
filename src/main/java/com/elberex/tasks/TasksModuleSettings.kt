package com.elberex.tasks

import com.google.gson.annotations.SerializedName

/** The tasks module's default settings from the company configuration. */
class TasksModuleSettings(
    @SerializedName("is_history_enabled")
    private val historyEnabled: Int? = null
) {
    /** Whether the module shows the user's answer history (its "History" tab). */
    fun isHistoryEnabled(): Boolean = historyEnabled == 1
}
