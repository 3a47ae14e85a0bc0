package com.elberex.core.data

import android.content.Context
import com.elberex.core.R
import javax.inject.Inject

/** The names of the sections of the user's profile card that fold to their first rows. */
class ProfileKeys @Inject constructor(context: Context) {
    /** The answers of the company's registration form. */
    val forms: String = context.getString(R.string.profile_forms_text)

    /** The groups the user is in. */
    val groups: String = context.getString(R.string.profile_groups_text)

    /** The groups the user manages. */
    val myGroups: String = context.getString(R.string.profile_my_groups_text)
}
