/*
 * Message keys rather than texts: the password change asks the resource manager for
 * PROFILE_WAS_CHANGED and ERROR_OF_NETWORK.
 */
package com.elberex.profile.screens.edit

/** The messages of the profile's edit screens (see IResourceManager.getString). */
enum class Texts {
    PROFILE_WAS_CHANGED,
    ERROR_SAVING_PROFILE,
    ERROR_OF_NETWORK,
    ERROR_OF_MAINTENANCE,
    ERROR_INCORRECT_PASSWORD,
    ERROR_PASSWORD_IS_NOT_NEW,
    ERROR_PASSWORD_MATCHES_LOGIN_OR_EMAIL,
    PASSWORD_HINT,
    USER_WRONG_PASSWORD
}
