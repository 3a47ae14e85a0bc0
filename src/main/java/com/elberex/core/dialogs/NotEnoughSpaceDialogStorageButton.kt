/*
 * Applies a button to a ComponentData: type id 1, the go-to-storage label, a positive indicator,
 * the action key to_storage and IsDialogComponent. It matches
 * NotEnoughSpaceInDownloadingDialogStorageButton component for component.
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

internal class NotEnoughSpaceDialogStorageButton(
    private val context: Context
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        // Each component is applied in statement order with componentData as the receiver.
        with(componentData) {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_downloads_go_to_storage_button))
            +IndicatorComponent("positive")
            +TypeStringComponent("to_storage")
            +IsDialogComponent
        }
    }
}
