/*
 * In-memory user assembled from stored and decrypted data; as a data class it compares by value
 * and is changed through copy.
 */
package com.elberex.core.data.user

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.data.api.GroupBean

/**
 * The signed-in user, decrypted (see [UserStorage]). [allowSkipMaterials] is 1 when the user may
 * skip through materials; [rating] and [points] are null when unknown.
 */
data class User(
    val id: Int,
    val login: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val phone: String,
    val avatar: ApiFile,
    val groups: List<GroupBean>,
    val role: Role,
    val isEmailVerified: Boolean,
    val allowSkipMaterials: Int,
    val chief: Chief,
    val rating: Int? = null,
    val points: Int? = null,
    val savePassword: Boolean = false,
    val useBiometricAuth: Boolean? = null,
) {
    /**
     * True only for exactly 1: 0, 2 or any other value reads as not allowed.
     */
    val isAllowSkipMaterials: Boolean
        get() = allowSkipMaterials == 1

    /** BOSS: a manager of other users. */
    enum class Role { BOSS, USER }
}
