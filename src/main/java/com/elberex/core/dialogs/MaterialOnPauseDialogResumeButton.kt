/*
 * Applies a resume button to a ComponentData: type id 1, the resume label from resources, a
 * positive indicator, the action key continue and IsDialogComponent.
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

internal class MaterialOnPauseDialogResumeButton(
    private val context: Context
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        // The action key is continue, not resume, even though the label comes from
        // common_downloads_resume_button.
        with(componentData) {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_downloads_resume_button))
            +IndicatorComponent("positive")
            +TypeStringComponent("continue")
            +IsDialogComponent
        }
    }
}
