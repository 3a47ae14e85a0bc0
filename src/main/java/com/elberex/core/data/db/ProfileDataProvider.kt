/*
 * Reads a user's profile back from a private shared-preferences file and parses its JSON with
 * Gson; it only reads, and nothing here writes.
 */
package com.elberex.core.data.db

import android.content.Context
import com.elberex.core.data.beans.ProfileDataBean
import com.elberex.screens.android.di.AppContext
import com.google.gson.Gson
import javax.inject.Inject

/** The local store of the user's profile data that the dashboard reads offline. */
class ProfileDataProvider @Inject constructor(@AppContext private val context: Context) {

    /** The stored profile data of [userId] (JSON under "profile_data_<id>"), or null when none is stored. */
    fun getObject(userId: Int): ProfileDataBean? =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("profile_data_$userId", null)
            ?.let { Gson().fromJson(it, ProfileDataBean::class.java) }

    /**
     * One preferences file holds the profiles of all users, each under its own per-id key.
     */
    private companion object {
        const val PREFERENCES = "profile_data"
    }
}
