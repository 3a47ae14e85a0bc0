/*
 * Builds the confirm button of a single-material delete dialog, whose label states the downloaded
 * material's size, tagged "negative" with type string "delete".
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
import com.elberex.core.utils.FileSizeUtils
import com.elberex.downloadable.Downloadable

internal class DeleteMaterialDialogDeleteButton(
    private val context: Context,
    private val downloadable: Downloadable,
    private val provider: MaterialDownloadDialogProvider
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(1)
            // The label is the resource's format string with its placeholder filled by the size
            // text from FileSizeUtils. That text uses the provider's unit list, and Kotlin's
            // format uses the default locale.
            val title = context.getString(R.string.common_delete_s_button).format(
                FileSizeUtils.readableFileSizeAdvertised(
                    downloadable.size,
                    provider.stringProvider.sizeUnitList
                )
            )
            +ButtonComponent(title)
            +IndicatorComponent("negative")
            +TypeStringComponent("delete")
            +IsDialogComponent
        }
    }
}
