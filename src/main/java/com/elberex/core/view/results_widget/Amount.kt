package com.elberex.core.view.results_widget

/** Counts of a results row: passed, failed, not started and (events only) participated. */
class Amount(
    val success: Int = 0,
    val fail: Int = 0,
    val notStarted: Int = 0,
    val participated: Int = 0
) {
    val total: Int get() = success + fail + notStarted + participated
}
