/*
 * Describes the text block of a single-material delete dialog: a fixed localized title, with the
 * caller-supplied material title shown unchanged as the description.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent

internal class DeleteMaterialDialogTitle(
    private val context: Context,
    private val materialTitle: String
) : (ComponentData) -> Unit {

    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(R.string.common_dialog_delete_material_title))
            +DescriptionComponent(materialTitle)
        }
    }
}
