package com.elberex.core.view.results_widget

/**
 * A dashboard widget of the server (or one made from local data): [type] ("results", "discover",
 * "badge"...) says what [data] holds; widgets are shown by [order]. [totalCount] is the count a
 * header widget shows (the number of favorites).
 */
open class Widget(
    val id: Int = 0,
    val name: String = "",
    val order: Int = 0,
    val type: String = "",
    val moduleId: Int = 0,
    var data: WidgetData = WidgetList<Any>(),
    val totalCount: Int = 0
)
