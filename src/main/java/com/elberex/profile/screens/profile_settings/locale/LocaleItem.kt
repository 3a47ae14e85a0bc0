/*
 * Holds one selectable locale; the adapter rewrites selected on every bind.
 */
package com.elberex.profile.screens.profile_settings.locale

import java.util.Locale

class LocaleItem(
    val id: Int,
    val locale: Locale
) {
    var selected: Boolean = false
}
