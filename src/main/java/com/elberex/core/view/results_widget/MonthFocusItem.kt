package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image

/**
 * A material of the "month_focus" widget: [type] is "info", "discover", "test", "interview" or
 * "learning_program"; [parentId] is an info material's category; [link] with
 * [useTokenIntegration] 1 opens an external link with the user's token instead.
 */
class MonthFocusItem(
    val id: Int,
    val type: String,
    val moduleId: Int,
    val name: String?,
    val image: Image?,
    val parentId: Int? = null,
    val likes: Int? = null,
    val liked: Int? = null,
    val views: Int? = null,
    val viewed: Int? = null,
    val link: String? = null,
    val useTokenIntegration: Int? = null
)
