/*
 * Applies a header to a ComponentData: type id 0, with the title and hint taken from the
 * no-free-space string resources. NotEnoughSpaceInDownloadingDialogHeader applies the same three
 * components.
 */
package com.elberex.core.dialogs

import android.content.Context
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent

internal class NotEnoughSpaceDialogHeader(
    private val context: Context
) : (ComponentData) -> Unit {
    /**
     * Both strings are read through context at call time.
     */
    override fun invoke(componentData: ComponentData) {
        with(componentData) {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(R.string.common_downloads_no_free_space_on_device_title))
            +DescriptionComponent(context.getString(R.string.common_downloads_no_free_space_on_device_hint))
        }
    }
}
