/*
 * Reads the form title from resources once, when built, and keeps that text.
 */
package com.elberex.authorization

import android.content.Context
import javax.inject.Inject

/** How the registration form step shows: its [title], the header of the form. */
class FormModuleDescription @Inject constructor(context: Context) {
    val title: String = context.getString(R.string.auth_form_title_text)
}
