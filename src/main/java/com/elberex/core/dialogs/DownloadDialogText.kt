/*
 * Builds the download dialog's text block: a fixed title and a description reporting a formatted
 * size, which starts with an extra hint when isContainsUploading is true.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.utils.FileSizeUtils

internal class DownloadDialogText(
    private val context: Context,
    private val isContainsUploading: Boolean,
    private val freeSpace: Long,
    private val provider: MaterialDownloadDialogProvider
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(R.string.lj_journey_downloading_title_text))
            // With the flag true, the message is the hint, a blank line from "\n\n", then the
            // added-to-downloads text. With it false, the prefix adds nothing. freeSpace is
            // formatted with the provider's unit list and passed as getString's format argument.
            val message = (if (isContainsUploading) {
                context.getString(R.string.common_load_program_alert_hint) + "\n\n"
            } else {
                ""
            }) + context.getString(
                R.string.common_downloads_added_to_downloads_alert,
                FileSizeUtils.readableFileSizeAdvertised(freeSpace, provider.stringProvider.sizeUnitList)
            )
            +DescriptionComponent(message)
        }
    }
}
