/*
 * Contributes a destructive remove button to a dialog built from ComponentData: one invoke call
 * adds a type id, a localized label, a "negative" indicator, the "delete" tag and the dialog
 * marker, in that order.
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

internal class NotEnoughSpaceInDownloadingDialogRemoveData(private val context: Context) : Function1<ComponentData, Unit> {


    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_downloads_remove_from_downloads_button))
            +IndicatorComponent("negative")
            +TypeStringComponent("delete")
            +IsDialogComponent
        }
    }
}
