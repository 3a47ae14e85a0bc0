/*
 * Applies a button to a ComponentData with type id 1, a positive indicator, the action key
 * to_downloads, IsDialogComponent and the common_in_downloading_button_text label. That label is
 * the only one outside the common_downloads group among these builders.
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

internal class NotEnoughSpaceDialogDownloadsButton(
    private val context: Context
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_in_downloading_button_text))
            +IndicatorComponent("positive")
            +TypeStringComponent("to_downloads")
            +IsDialogComponent
        }
    }
}
