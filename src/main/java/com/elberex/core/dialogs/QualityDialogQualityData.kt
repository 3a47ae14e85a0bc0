/*
 * Builds one quality option of the quality-choice dialog. invoke always adds type id 1 and an
 * indicator. For "hd" or "sd" it also adds a label that shows the size from
 * qualityDownloadable.getSize, formatted with FileSizeUtils and the provider's unit list, plus the
 * matching tag and the dialog marker. Any other quality string gets no label, tag or marker. The
 * label size and the lock test read different sources: getSize for the text and
 * getQualityContent(...)?.size for the comparison.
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
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.utils.FileSizeUtils

internal class QualityDialogQualityData(
    private val quality: String,
    private val context: Context,
    private val qualityDownloadable: QualityDownloadable,
    private val provider: MaterialDownloadDialogProvider,
    private val freeSpace: Long
) : Function1<ComponentData, Unit> {


    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(1)
            // Only these two literals are handled; the when has no else branch, so other values
            // add nothing here.
            when (quality) {
                "hd" -> {
                    +ButtonComponent(
                        String.format(
                            context.getString(R.string.common_video_load_select_qlity_hd_button),
                            FileSizeUtils.readableFileSizeAdvertised(
                                qualityDownloadable.getSize(quality),
                                provider.stringProvider.sizeUnitList
                            )
                        )
                    )
                    +TypeStringComponent("hd")
                    +IsDialogComponent
                }

                "sd" -> {
                    +ButtonComponent(
                        String.format(
                            context.getString(R.string.common_video_load_select_qlity_sd_button),
                            FileSizeUtils.readableFileSizeAdvertised(
                                qualityDownloadable.getSize(quality),
                                provider.stringProvider.sizeUnitList
                            )
                        )
                    )
                    +TypeStringComponent("sd")
                    +IsDialogComponent
                }
            }

            // The option is locked when the free space does not exceed the size of the content in this quality
            +IndicatorComponent(when(freeSpace > (qualityDownloadable.getQualityContent(quality)?.size ?: 0L)){
                // The comparison is strict: with freeSpace 500, a size of 500 gives "locked" and
                // 499 gives "positive". Missing quality content counts as 0, so any freeSpace
                // above 0 leaves the option unlocked.
                true -> "positive"
                false -> "locked"
            })
        }
    }
}
