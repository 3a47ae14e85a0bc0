/*
 * Describes a title-only dialog text block asking to delete the downloaded items; unlike the other
 * text builders, it adds no DescriptionComponent.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent

internal class DeleteAllMaterialsDialogTitle(
    private val context: Context
) : (ComponentData) -> Unit {

    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(0)
            val title = context.getString(R.string.common_downloads_delete_downloaded_title)
            +TitleComponent(title)
        }
    }
}
