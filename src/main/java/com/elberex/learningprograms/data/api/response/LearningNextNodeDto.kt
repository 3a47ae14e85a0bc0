/*
 * Gson model of the user's place in a track. Each of its three parts is nullable and may be
 * missing from the answer.
 */
package com.elberex.learningprograms.data.api.response

import com.google.gson.annotations.SerializedName

/** Where the user stands in a track: the node to take now, whether the next one is open yet, and the track's status. */
class LearningNextNodeDto(
    @SerializedName("current_node") val currentNode: LearningNodeDto?,
    @SerializedName("next_node_availability") val nextNodeAvailability: Availability?,
    @SerializedName("track_stat") val trackStat: TrackStat?,
) {
    /** [availabilityDate]: unix seconds when the next node opens. */
    class Availability(
        @SerializedName("available") val available: Boolean?,
        @SerializedName("availability_date") val availabilityDate: Int?,
    )

    /**
     * Of the track's statistic, only its status string is read.
     */
    class TrackStat(@SerializedName("status") val status: String?)
}
