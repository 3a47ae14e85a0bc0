package com.elberex.myteam.services.dtos

/** A page of the answers waiting for the manager's review, by module; [pagesCount] pages in all. */
class CheckListDto(val modules: List<ModuleAttemptsDto>?, val pagesCount: Int) {
    /** A module, how many answers of it wait ([count]) and this page's [attempts]. */
    class ModuleAttemptsDto(val module: TeamModuleDto, val count: Int, val attempts: List<MaterialAttemptDto>?)
}
