package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image

/**
 * The "continue_learning" widget: the learning item ([type] "learning_program" or
 * "learning_track") [id] of module [moduleId] the user stopped in.
 */
class ContinueData(
    val id: Int,
    val type: String,
    val moduleId: Int,
    val name: String?,
    val image: Image?,
    val progress: Int
) : WidgetData
