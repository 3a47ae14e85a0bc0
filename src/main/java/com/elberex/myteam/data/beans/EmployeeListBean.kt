package com.elberex.myteam.data.beans

import com.elberex.commonresources.data.api.Image
import java.io.Serializable

/** A member of a manager's team; [lastActiveDate] in seconds (0: never). */
class EmployeeListBean(
    val id: Int,
    val name: String,
    val avatar: Image?,
    val lastActiveDate: Long = 0
) : Serializable
