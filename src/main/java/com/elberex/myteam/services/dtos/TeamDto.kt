package com.elberex.myteam.services.dtos

import com.elberex.commonresources.data.api.ApiFile

/**
 * A manager's team: the [manager], the members who manage a team of their own ([managers]) and
 * the other [employees]; [checkCount] answers of the team wait for the manager's review (-1 when
 * the team is not the caller's own).
 */
class TeamDto(
    val manager: TeamUserDto,
    val managers: List<TeamUserDto>?,
    val employees: List<TeamUserDto>?,
    val checkCount: Int
) {
    /**
     * A team member and their learning: [progress] is the average percent of their assigned
     * materials, [completed] of [materials] are completed; [lastActiveDate] in seconds.
     */
    class TeamUserDto(
        val id: Int,
        val name: String,
        val email: String?,
        val avatar: ApiFile?,
        val progress: Int,
        val completed: Int,
        val materials: Int,
        val lastActiveDate: Long
    )
}
