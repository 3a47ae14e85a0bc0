/*
 * Keeps the pending verification state in a private preferences file. Each list is stored as one
 * comma-joined string and read back by splitting it and dropping empty pieces. save replaces all
 * three lists at once and records the step count, which removeScreen does not lower. So with four
 * screens saved and "info" removed, totalSteps stays 4 while screens has 3. The biometric flag is
 * written on its own, and save leaves it as it is.
 */
package com.elberex.authorization.services

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What the server still wants the logged-in user to verify: the [screens] of the verification
 * steps ("info", "email", "phone", "form", in order), the profile fields and the groups to fill;
 * and whether the user has been through the biometric opt-in. Kept in the app's preferences.
 */
@Singleton
class UserVerificationStorage @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("user_verification", Context.MODE_PRIVATE)

    val screens: List<String>
        get() = list(SCREENS)

    /** How many steps there were at the last [save]. */
    val totalSteps: Int
        get() = preferences.getInt(TOTAL, 0)

    var isFromBiometricScreen: Boolean
        get() = preferences.getBoolean(FROM_BIOMETRIC, false)
        set(value) = preferences.edit().putBoolean(FROM_BIOMETRIC, value).apply()

    /** Replaces what is to be verified. */
    fun save(screens: List<String>, fields: List<String>, groupIds: List<Int>) {
        preferences.edit()
            .putString(SCREENS, screens.joinToString(","))
            .putString(FIELDS, fields.joinToString(","))
            .putString(GROUPS, groupIds.joinToString(","))
            .putInt(TOTAL, screens.size)
            .apply()
    }

    /** The step [screen] is done. */
    fun removeScreen(screen: String) {
        // List minus an element drops only its first copy; a screen not in the list leaves it
        // unchanged.
        preferences.edit().putString(SCREENS, (screens - screen).joinToString(",")).apply()
    }

    /** Whether the profile field [field] is to be verified. */
    fun contains(field: String): Boolean = field in list(FIELDS)

    /**
     * Pieces that are not whole numbers are skipped.
     */
    fun getGroupsIdsForVerification(): List<Int> = list(GROUPS).mapNotNull { it.toIntOrNull() }

    /**
     * An unset key and an empty list both read as empty: "" splits to [""], which the filter
     * drops.
     */
    private fun list(key: String): List<String> =
        preferences.getString(key, null).orEmpty().split(',').filter { it.isNotEmpty() }

    private companion object {
        const val SCREENS = "screens"
        const val FIELDS = "fields"
        const val GROUPS = "groups"
        const val TOTAL = "total"
        const val FROM_BIOMETRIC = "from_biometric_screen"
    }
}
