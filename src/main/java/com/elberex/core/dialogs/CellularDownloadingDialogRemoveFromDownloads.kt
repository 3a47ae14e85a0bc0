/*
 * Describes a destructive dialog button that removes an item from downloads, added to the given
 * ComponentData as components.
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

internal class CellularDownloadingDialogRemoveFromDownloads(
    private val context: Context
) : (ComponentData) -> Unit {
    /**
     * Unlike the other cellular-dialog buttons, it is tagged "negative" with type string "delete",
     * the same pair the size-labelled delete buttons use.
     */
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
