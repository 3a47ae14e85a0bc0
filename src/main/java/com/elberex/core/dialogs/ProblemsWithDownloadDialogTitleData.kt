/*
 * Supplies the download-problem dialog's header: type id 0 with an error title and a retry hint,
 * both read from string resources through the held Context each time invoke runs.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent

internal class ProblemsWithDownloadDialogTitleData(private val context: Context) :
    Function1<ComponentData, Unit> {


    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(R.string.common_downloads_problem_with_download_error))
            +DescriptionComponent(context.getString(R.string.common_downloads_error_downloading_try_again_hint))
        }
    }
}
