/*
 * Builds the header of the quality-choice dialog: type id 0, a fixed title, and a description that
 * reports freeSpace in readable units via FileSizeUtils and the provider's unit list.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.utils.FileSizeUtils

internal class QualityDialogTitleData(
    private val context: Context,
    private val isContainsUploading: Boolean,
    private val freeSpace: Long,
    private val provider: MaterialDownloadDialogProvider
) : Function1<ComponentData, Unit> {


    override fun invoke(componentData: ComponentData) {
        // When isContainsUploading is true, the program hint and a blank line ("\n\n") come before
        // the free-space text; when it is false, the description is that text alone.
        with(componentData) {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(R.string.common_video_load_select_qlity_alert_text))
            +DescriptionComponent(
                ((if (isContainsUploading) context.getString(R.string.common_load_program_alert_hint)
                    .plus("\n\n")
                else "") + context.getString(
                    R.string.common_downloads_added_to_downloads_alert,
                    FileSizeUtils.readableFileSizeAdvertised(freeSpace, provider.stringProvider.sizeUnitList)
                ))
            )
        }
    }
}
