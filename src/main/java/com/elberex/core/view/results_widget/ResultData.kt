package com.elberex.core.view.results_widget

/**
 * One row of the "results" widget: the results of [type] ("tests", "interviews", "events",
 * "learning_items", "all") in module [moduleId] ([moduleName]). [filtered] is 1 when a results
 * filter hides this row's materials.
 */
class ResultData(
    val type: String,
    val moduleId: Int,
    val moduleName: String,
    val amount: Amount,
    private val filtered: Int = 0
) {
    var showTotalCount: Boolean = false

    /** Whether the row is empty because the results filter hides its materials. */
    fun isEmptyByFilter(): Boolean = filtered == 1
}
