/*
 * Describes a dialog button that leads to settings, written as components into the ComponentData
 * passed to invoke.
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

internal class CellularDownloadingDialogGoToSettings(
    private val context: Context
) : (ComponentData) -> Unit {
    /**
     * Apart from its label, only the type string "settings" sets this button apart from the
     * download-via-cellular button, which is otherwise built the same way.
     */
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_go_to_settings_button))
            +IndicatorComponent("positive")
            +TypeStringComponent("settings")
            +IsDialogComponent
        }
    }
}
