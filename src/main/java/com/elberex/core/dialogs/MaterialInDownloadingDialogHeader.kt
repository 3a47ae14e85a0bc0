/*
 * Applies a dialog header to a ComponentData: type id 0, the material title given to the
 * constructor, and a description string read from resources.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent

internal class MaterialInDownloadingDialogHeader(
    private val materialTitle: String,
    private val context: Context
) : (ComponentData) -> Unit {
    /**
     * The description is looked up through context on every call, so it follows whatever resources
     * that Context holds at call time.
     */
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(0)
            +TitleComponent(materialTitle)
            +DescriptionComponent(context.getString(R.string.common_downloads_downloading_alert_text))
        }
    }
}
