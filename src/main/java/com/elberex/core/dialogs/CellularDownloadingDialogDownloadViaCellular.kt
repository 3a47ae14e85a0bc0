/*
 * Describes a dialog button that offers to download over the cellular network, by pushing
 * components into the ComponentData it is invoked with.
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

/**
 * The class is usable as a plain (ComponentData) -> Unit lambda, and the Context is only read to
 * resolve the localized button label.
 */
internal class CellularDownloadingDialogDownloadViaCellular(
    private val context: Context
) : (ComponentData) -> Unit {
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_download_via_cellular_button))
            +IndicatorComponent("positive")
            +TypeStringComponent("download_by_cellular")
            +IsDialogComponent
        }
    }
}
