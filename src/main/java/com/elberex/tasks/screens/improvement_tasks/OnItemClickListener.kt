/*
 * ImprovementTasksScreen implements this to open a tapped answer.
 */
package com.elberex.tasks.screens.improvement_tasks

import com.elberex.tasks.data.models.AnswerModel

/** Told when a row of [ImprovementAdapter] is tapped. */
interface OnItemClickListener {
    fun onItemClick(item: AnswerModel)
}
