/*
 * Applies a header to a ComponentData: type id 0, the material title passed to the constructor,
 * and the pause alert text read from resources on each invoke.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent

/**
 * materialTitle is used exactly as given for the title.
 */
internal class MaterialOnPauseDialogHeader(
    private val materialTitle: String,
    private val context: Context
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(0)
            +TitleComponent(materialTitle)
            +DescriptionComponent(context.getString(R.string.common_downloads_pause_alert_text))
        }
    }
}
