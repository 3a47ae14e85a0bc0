package com.elberex.myteam.services.dtos

/** A page of a module's materials assigned to the team; [pagesCount] pages in all. */
class MaterialListDto(val materials: List<MaterialDto>?, val pagesCount: Int) {
    /**
     * A material: [contentType] as the module names it ("task", "tests", ...), how many of the
     * team's [users] it is assigned to, how many [completed] it, and how many answers are
     * [checking] (tasks).
     */
    class MaterialDto(
        val id: Int,
        val contentType: String,
        val name: String,
        val users: Int,
        val completed: Int,
        val checking: Int
    )
}
