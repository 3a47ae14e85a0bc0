package com.elberex.authorization.data.models

/**
 * A group row of the group picker: [className] its path (in search results), whether the user
 * may choose it, and [shouldHideCheckbox] for groups that are opened rather than chosen.
 */
class GroupItemModel(
    val id: Int,
    val title: String,
    val path: String,
    val className: String?,
    val isSelectableByUser: Boolean,
    val shouldHideCheckbox: Boolean
)
