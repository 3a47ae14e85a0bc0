package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image

/** A discover material as the dashboard shows it: [liked] and [viewed] are 1 when the user did. */
class Discover(
    val id: Int,
    val name: String?,
    val image: Image?,
    var likes: Int,
    var liked: Int,
    val views: Int,
    val viewed: Int
)
