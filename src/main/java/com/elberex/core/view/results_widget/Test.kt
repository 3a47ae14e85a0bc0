package com.elberex.core.view.results_widget

/**
 * A test of the "test" widget: [isNew], [isChecking] (answers wait for a check), [isChecked]
 * (passed) and [completed] (the result reaches the pass mark) are 1 or 0.
 */
class Test(
    val id: Int,
    val name: String,
    val order: Int,
    checking: Int,
    passed: Int,
    val isNew: Int,
    result: Int
) {
    val isChecking: Int = checking
    val isChecked: Int = passed
    val completed: Int = result
}
