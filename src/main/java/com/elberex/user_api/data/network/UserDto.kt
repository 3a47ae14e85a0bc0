/*
 * The profile as Gson reads it from JSON. Nearly every field is nullable, and firstname and
 * lastname keep the server's JSON names through SerializedName.
 */
package com.elberex.user_api.data.network

import com.elberex.common_api.data.network.FileDto
import com.google.gson.annotations.SerializedName

/** The profile as the server sends it; [userType] 1 is a manager, [verified] 1 a confirmed e-mail. */
class UserDto(
    val id: Int,
    val login: String?,
    @SerializedName("firstname") val firstName: String?,
    @SerializedName("lastname") val lastName: String?,
    val email: String?,
    val phone: String?,
    val avatar: FileDto?,
    val groups: List<UserGroupDto>?,
    val userType: Int?,
    val verified: Int,
    val allowSkipMaterial: Int?,
    val chief: Chief?
) {
    /**
     * The chief's contact data as sent, every part optional.
     */
    class Chief(val name: String?, val email: String?, val phone: String?)
}
