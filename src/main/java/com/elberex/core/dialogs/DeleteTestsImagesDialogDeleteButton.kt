/*
 * Builds the confirm button of the test-images delete dialog. Its code matches the single-material
 * delete button, so both add a size-labelled "negative" button with type string "delete".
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

internal class DeleteTestsImagesDialogDeleteButton(
    private val context: Context,
    private val downloadable: Downloadable,
    private val provider: MaterialDownloadDialogProvider
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(1)
            // The size text is produced from downloadable.size inside invoke, so the label
            // reflects the size at the time invoke runs, not when the object was constructed.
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
