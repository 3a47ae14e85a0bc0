/*
 * Carries the signed-in user's identity, contact details, groups, chief and flags, with the later
 * fields optional so older answers still load.
 */
package com.elberex.core.data.api

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.data.user.Chief

/**
 * The user's profile as the server sends it (e.g. with the login's tokens). [userType] 1 is a
 * manager; [allowSkipMaterial] 1 lets the user skip through materials; [verified] 1: the e-mail
 * is verified; [lastActive]: when the user was last active (seconds). [forms]: the user's answers to the company's registration form.
 */
class ProfileBean(
    val id: Int,
    val login: String,
    val firstname: String,
    val lastname: String,
    val email: String,
    val phone: String,
    val avatar: ApiFile,
    val groups: List<GroupBean>,
    val userType: Int,
    val allowSkipMaterial: Int,
    val chief: Chief,
    val verified: Int = 0,
    val lastActive: Long? = null,
    val forms: List<KeyValue>? = null,
) {
    /**
     * Field names the verification form uses to ask the user to fill in or confirm profile data.
     */
    companion object {
        /** Profile field types, as the verification form names them. */
        const val FIELD_FIRST_NAME = "firstname"
        const val FIELD_LAST_NAME = "lastname"
        const val FIELD_GROUPS = "groups"
    }
}
