package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.ApiFile

/** The dashboard header: the user and the rating or results [item] shown under the name. */
class ProfileWidgetData(
    val id: Int,
    val name: String?,
    val lastName: String?,
    val avatar: ApiFile?,
    val lastActive: Long?,
    val item: ProfileWidgetDataItem?,
    val status: String?
)
