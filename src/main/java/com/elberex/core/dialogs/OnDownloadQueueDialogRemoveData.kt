/*
 * Fills ComponentData with the queue dialog's remove button using the same components as
 * NotEnoughSpaceInDownloadingDialogRemoveData, one for one, so changing the label, the "negative"
 * indicator or the "delete" tag here leaves the other dialogs' remove buttons untouched.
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

internal class OnDownloadQueueDialogRemoveData(private val context: Context) :
    Function1<ComponentData, Unit> {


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
