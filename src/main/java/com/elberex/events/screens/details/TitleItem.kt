/*
 * Holds the data for an event's title row in the details list.
 */
package com.elberex.events.screens.details

/**
 * status is the only property that can change after construction; registerEndDate, endDate and
 * scores default to 0.
 */
class TitleItem(
    val title: String,
    val date: Long,
    val isRequired: Boolean,
    val type: Int,
    val url: String,
    val id: Int,
    var status: Int,
    val registerEndDate: Long = 0,
    val registerIsOver: Boolean,
    val withConfirmation: Boolean,
    val location: String?,
    val owner: String?,
    val organization: String?,
    val comment: String?,
    val endDate: Long = 0,
    val scores: Int = 0,
    val isHost: Boolean,
    val hasZoomSdk: Boolean,
    val zoomLink: String?,
    val points: Points?
) {
    /**
     * Pairs earned points with the maximum possible.
     */
    class Points(
        val points: Int,
        val maxPoints: Int
    )
}
