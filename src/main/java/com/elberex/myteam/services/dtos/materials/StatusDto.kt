package com.elberex.myteam.services.dtos.materials

/** A status of a material: its shown [name], the status code [regularName], and how many [users] and [attempts] are in it. */
class StatusDto(val name: String?, val regularName: String?, val users: Int?, val attempts: Int?)
