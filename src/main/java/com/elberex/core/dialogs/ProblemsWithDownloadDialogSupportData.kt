/*
 * Adds the contact-support button to the download-problem dialog's ComponentData: type id 1, a
 * localized label, a "positive" indicator, the "support" tag and the dialog marker, each added
 * through ComponentData's unary plus inside the with block.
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

internal class ProblemsWithDownloadDialogSupportData(private val context: Context) :
    Function1<ComponentData, Unit> {


    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_contact_support_button))
            +IndicatorComponent("positive")
            +TypeStringComponent("support")
            +IsDialogComponent
        }
    }
}
