package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image

/** A learning item ([type] "learning_program" or "learning_track") due by [deadline] (seconds). */
class DeadlineContentItem(
    val id: Int,
    val type: String,
    val moduleId: Int,
    val name: String?,
    val image: Image?,
    val deadline: Long?
)
