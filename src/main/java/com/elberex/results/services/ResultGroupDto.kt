package com.elberex.results.services

import com.google.gson.annotations.SerializedName

/** A group of the user's learning results (the materials of one module). */
class ResultGroupDto(
    val id: Int = 0,
    val title: String? = null,
    val items: List<Item> = emptyList()
) {
    /** One result: a material of [type] with the [points] got of [maxPoints], done at [completeDate] (seconds, 0 when not). */
    class Item(
        val id: Int = 0,
        val title: String? = null,
        val type: String? = null,
        val status: String? = null,
        val points: Int = 0,
        @SerializedName("max_points") val maxPoints: Int = 0,
        @SerializedName("complete_date") val completeDate: Long = 0
    )
}
