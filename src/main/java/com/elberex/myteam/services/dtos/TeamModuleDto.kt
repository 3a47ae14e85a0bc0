package com.elberex.myteam.services.dtos

/** A module of the company whose materials a manager follows: [type] "learning_materials", "tests", "tasks", "events" or "interviews". */
class TeamModuleDto(val id: Int?, val type: String?, val name: String?)
