/*
 * Per-status counts of one material across the team, as the server sends them.
 */
package com.elberex.myteam.services.dtos.materials

/** The team's members and attempts of a material by status. */
class MaterialStatusListDto(val statuses: Statuses?) {
    /**
     * One StatusDto per status. Any of them may be null.
     */
    class Statuses(
        val onReview: StatusDto?,
        val refinement: StatusDto?,
        val declined: StatusDto?,
        val accepted: StatusDto?,
        val notStarted: StatusDto?
    )
}
