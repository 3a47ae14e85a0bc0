package com.elberex.myteam.services.dtos

import com.elberex.commonresources.data.api.Image

/**
 * A team member's learning track: their [percent], [lastActive] and [deadline] in seconds (0:
 * none), the track's [nodes], and whether the manager may give the member a reward.
 */
class TrackDetailsDto(
    val id: Int,
    val name: String,
    val image: Image?,
    val percent: Int,
    val lastActive: Int,
    val deadline: Int,
    val status: String,
    val canReward: Int,
    val nodes: List<NodeDto>?
) {
    /** A program of the track; [isAvailable] 0 while the member can't open it yet. */
    class NodeDto(
        val id: Int,
        val name: String,
        val entityType: String,
        val percent: Int,
        val status: String,
        val isAvailable: Int,
        val deadline: Int
    )
}
