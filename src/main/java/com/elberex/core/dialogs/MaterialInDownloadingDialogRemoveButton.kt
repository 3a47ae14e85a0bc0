/*
 * Applies a removal button to a ComponentData: type id 1, the
 * common_downloads_remove_from_downloads_button label, a negative indicator, the action key delete
 * and IsDialogComponent.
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

internal class MaterialInDownloadingDialogRemoveButton(
    private val context: Context
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        // With componentData as receiver, each unary plus resolves against it, and the statements
        // run in the order the components are listed.
        with(componentData) {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_downloads_remove_from_downloads_button))
            +IndicatorComponent("negative")
            +TypeStringComponent("delete")
            +IsDialogComponent
        }
    }
}
