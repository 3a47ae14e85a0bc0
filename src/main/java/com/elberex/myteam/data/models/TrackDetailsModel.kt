package com.elberex.myteam.data.models

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.data.api.Image

/** A team member's track for its header card: [percent] done, [lastActive] in seconds (0: never), the [deadline] when there is one. */
class TrackDetailsModel(
    val name: String,
    val image: Image?,
    val percent: Int,
    val lastActive: Int,
    val deadline: Deadline?
) {
    /** The deadline [time] in seconds and how the member stands to it. */
    class Deadline(val status: StatusMaterial, val time: Int)
}
