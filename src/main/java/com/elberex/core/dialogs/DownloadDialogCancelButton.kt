/*
 * Describes the download dialog's cancel button: a localized label, the dialog flag and the
 * "negative" indicator. It adds no TypeStringComponent, unlike the continue button.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.IsDialogComponent
import com.elberex.core.data.TypeIdComponent

internal class DownloadDialogCancelButton(
    private val context: Context
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_cancel_button))
            +IsDialogComponent
            +IndicatorComponent("negative")
        }
    }
}
