/*
 * Gson reads the snake_case keys into private fields through SerializedName. The isUsed and
 * isRequiredForVerification getters return them as nullable Ints, null when the key is absent or
 * null.
 */
package com.elberex.core.services.configuration.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** How the user's phone and e-mail take part in the account. */
class CredentialSettingsDTO(
    val phone: Credential?,
    val email: Credential?,
) : Serializable {

    /** One credential: 1 when it is used at all, 1 when it must be verified. */
    class Credential(
        @SerializedName("is_used") private val used: Int?,
        @SerializedName("is_required_for_verification") private val requiredForVerification: Int?,
    ) : Serializable {
        fun isUsed(): Int? = used

        fun isRequiredForVerification(): Int? = requiredForVerification
    }
}
