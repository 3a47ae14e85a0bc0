/*
 * Builds a bottom sheet that asks the user to pick one content language from a given list and
 * passes the choice to a callback. Each locale becomes a button showing its flag and its language
 * name in that same language, with the Locale as the button's payload. The sheet is single-choice
 * and marked not cancelable.
 */
package com.elberex.core.features.locale.dialog

import android.content.Context
import android.text.SpannableStringBuilder

import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R
import com.elberex.core.capitalize
import com.elberex.core.flag
import com.elberex.core.string
import com.elberex.core.dialogs.ConfirmBottomSheetDialog

import java.util.Locale

class SelectContentLocaleDialog(
    private val locales: List<Locale>,
    private val callback: (Locale) -> Unit
) : Dialog() {


    override fun create(context: Context): android.app.Dialog {
        return ConfirmBottomSheetDialog
            .Builder(context)
            .apply {
                // The first locale starts selected, so an empty list shows no selection. German,
                // for example, shows its flag, a gap, then "Deutsch".
                locales.forEachIndexed { index, s ->
                    button(
                        name = SpannableStringBuilder(s.flag).append("  \t").append(s.getDisplayLanguage(s).capitalize()),
                        selected = index == 0,
                        payload = s
                    )
                }
            }
            .single()
            .title(text = context.string(R.string.main_content_language_title_text))
            .description(text = context.string(R.string.main_content_language_discr_text))
            .cancelable(false)
            .dialogListener { buttons ->
                val locale = buttons.firstOrNull()?.payload as? Locale

                // The callback runs only when the first reported button carries a Locale. If no
                // button is reported, nothing is called.
                if (locale != null) {
                    callback.invoke(locale)
                }
            }
            .build()
    }
}
