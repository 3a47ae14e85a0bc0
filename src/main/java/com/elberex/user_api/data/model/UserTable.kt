/*
 * The domain model that feature modules read, with non-null fields where UserDto has nullable ones
 * and Booleans where it has integer flags.
 */
package com.elberex.user_api.data.model

import com.elberex.common_api.data.model.FileModel

/** The current user as the feature modules see it. */
class UserTable(
    val id: Int,
    val login: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String,
    val avatar: FileModel,
    val groups: List<Group>,
    val isChief: Boolean,
    val isEmailVerified: Boolean,
    val allowSkipMaterials: Boolean,
    val manager: Manager
) {
    /** A group with its one sub-group on the user's path down the group tree. */
    class Group(val id: Int, val name: String, val child: Group?)

    /**
     * The user's manager; only the contact details are optional.
     */
    class Manager(val name: String, val email: String?, val phone: String?)
}
