/*
 * Applies a header to a ComponentData with type id 0. Both the title and the description come from
 * string resources, unlike the headers that take a material title from their caller.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent

internal class MaterialNeedUpdateDialogHeader(
    private val context: Context
) : (ComponentData) -> Unit {
    /**
     * Both strings are resolved on each invoke.
     */
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(R.string.common_downloads_material_was_updated_title))
            +DescriptionComponent(context.getString(R.string.common_downloads_material_was_updated_text))
        }
    }
}
