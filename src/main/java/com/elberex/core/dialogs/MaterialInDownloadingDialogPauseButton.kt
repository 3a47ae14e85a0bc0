/*
 * Applies a dialog button to a ComponentData: type id 1, which every button builder here uses, a
 * pause label from resources, a positive indicator, the action key pause and the IsDialogComponent
 * marker.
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

/**
 * Implementing the function type lets an instance be passed wherever a (ComponentData) -> Unit is
 * expected.
 */
internal class MaterialInDownloadingDialogPauseButton(
    private val context: Context
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_downloads_pause_button))
            +IndicatorComponent("positive")
            +TypeStringComponent("pause")
            +IsDialogComponent
        }
    }
}
