package com.elberex.myteam.data

import java.io.Serializable

/** What the header of a team member's screen shows before their data comes: their [name] and [lastActiveDate] in seconds. */
class HeaderData(val name: String? = null, val lastActiveDate: Long = 0) : Serializable
