/*
 * Builds the text block of the cellular-download dialog: a title that embeds the item's size, with
 * a fixed hint below it. TypeIdComponent(0) marks this block, while the button builders here use
 * 1.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.utils.FileSizeUtils
import com.elberex.downloadable.Downloadable

/**
 * The provider is read only for its size unit list, and the downloadable only for its size.
 */
internal class CellularDownloadingDialogTitle(
    private val context: Context,
    private val downloadable: Downloadable,
    private val provider: MaterialDownloadDialogProvider
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(0)
            val titleText = context.getString(R.string.common_downloads_to_download_d_better_use_wifi_title)
            // The size is formatted by FileSizeUtils with the provider's unit list, then
            // substituted into the title's placeholder by String.format, which uses the default
            // locale.
            val titleString = String.format(
                titleText, FileSizeUtils.readableFileSizeAdvertised(
                    downloadable.size,
                    provider.stringProvider.sizeUnitList
                )
            )
            +TitleComponent(titleString)
            val descriptionText = context.getString(R.string.common_downloads_to_download_d_better_use_wifi_hint)
            +DescriptionComponent(descriptionText)
        }
    }
}
