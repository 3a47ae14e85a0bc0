/*
 * Adds the header entry for the download-queue dialog: type id 0, the material's title and a fixed
 * localized description.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent

internal class OnDownloadQueueDialogTitleData(
    private val materialTitle: String?,
    private val context: Context
) : Function1<ComponentData, Unit> {


    /**
     * materialTitle goes to TitleComponent unchanged, so a null title reaches it as null.
     */
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(0)
            +TitleComponent(materialTitle)
            +DescriptionComponent(context.getString(R.string.common_downloads_in_download_queue_now_text))
        }
    }
}
