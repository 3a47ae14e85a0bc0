/*
 * Adds the retry button to the download-problem dialog; its label comes from an auth string
 * resource, and its "try_again" tag is what sets it apart from the support button, which has the
 * same "positive" indicator.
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

internal class ProblemsWithDownloadDialogTryAgainData(private val context: Context) :
    Function1<ComponentData, Unit> {


    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.auth_alert_msg_try_again))
            +IndicatorComponent("positive")
            +TypeStringComponent("try_again")
            +IsDialogComponent
        }
    }
}
