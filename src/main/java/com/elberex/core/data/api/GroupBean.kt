package com.elberex.core.data.api

import java.io.Serializable

/**
 * A user's group in the company's group tree: the top group, with its one sub-group ([child]) on
 * the user's path down to [lastGroup].
 */
class GroupBean(
    val id: Int,
    val name: String?,
    val child: GroupBean?,
) : Serializable {
    /** The deepest group on the path: the user's own group. */
    val lastGroup: GroupBean
        get() = child?.lastGroup ?: this
}
