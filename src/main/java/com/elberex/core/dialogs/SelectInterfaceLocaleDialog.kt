/*
 * Builds a single-choice confirm bottom sheet with one button per locale, labelled with its flag
 * and its language name, titled and cancelable; on confirm, the payload of the first returned
 * button is passed to callback only if it is a Locale.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.text.SpannableStringBuilder
import com.elberex.core.R
import com.elberex.core.capitalize
import com.elberex.core.flag
import java.util.Locale

class SelectInterfaceLocaleDialog {
    companion object {
        operator fun invoke(
            context: Context,
            locales: List<Locale>,
            callback: (Locale) -> Unit
        ): ConfirmBottomSheetDialog.Builder = ConfirmBottomSheetDialog.Builder(context).apply {
            locales.forEachIndexed { index, locale ->
                val icon = locale.flag

                // The language is named in its own locale, so Locale.GERMAN shows "Deutsch"
                // whatever the device language is.
                val string = SpannableStringBuilder(icon).append("  \t")
                    .append(locale.getDisplayLanguage(locale).capitalize())

                button(string, index == 0, locale)
            }
        }.single().title(context.getString(R.string.profile_interface_language_button)).cancelable(true)
            .dialogListener { buttons ->
                (buttons.firstOrNull()?.payload as? Locale)?.let(callback)
            }
    }
}
