/*
 * Describes the button that continues a download, marked "positive" with type string "continue".
 * It is built like the cancel button except for its label, indicator and that type string.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.IsDialogComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent

internal class DownloadDialogContinueButton(
    private val context: Context
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_continue_downloading_button_text))
            +TypeStringComponent("continue")
            +IsDialogComponent
            +IndicatorComponent("positive")
        }
    }
}
