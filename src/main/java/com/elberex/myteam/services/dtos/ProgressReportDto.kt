/*
 * Nullable shapes of the team progress report the server sends. Both pages and users may come back
 * as null.
 */
package com.elberex.myteam.services.dtos

/**
 * The team's learning-progress report: one [pages] entry per learning material assigned in the
 * team, with the progress of each member who has it.
 */
class ProgressReportDto(val pages: List<Page>?) {
    /**
     * One material's page: its title and the members it is assigned to.
     */
    class Page(val title: String, val users: List<UserProgress>?)

    /** [percent] of the material done; [status] as the server names it ("completed", "in_progress", ...). */
    class UserProgress(val id: Int, val name: String, val percent: Int, val status: String?)
}
