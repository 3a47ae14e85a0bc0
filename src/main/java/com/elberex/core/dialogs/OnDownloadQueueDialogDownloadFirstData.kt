/*
 * Adds the positive "download_first" button to a dialog's ComponentData and reads its label from
 * resources through the held Context; type id 1 marks it as a button entry, as against the 0 that
 * the title builders use.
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

internal class OnDownloadQueueDialogDownloadFirstData(private val context: Context) :
    Function1<ComponentData, Unit> {


    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_download_this_first_button))
            +IndicatorComponent("positive")
            +TypeStringComponent("download_first")
            +IsDialogComponent
        }
    }
}
