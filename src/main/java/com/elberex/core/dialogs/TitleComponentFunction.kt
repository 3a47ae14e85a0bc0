/*
 * Builds the component data of a title row: it adds a row of the title type, then the title, then
 * its optional description.
 */
package com.elberex.core.dialogs

import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent

/** Fills a title row of a [BottomSheetDialogBuilder] dialog. */
internal class TitleComponentFunction(
    private val title: String,
    private val description: String?
) : (ComponentData) -> Unit {
    override fun invoke(data: ComponentData) {
        // A null description is still added, as DescriptionComponent(null).
        with(data) {
            +TypeIdComponent(CommonDialogAdapter.TYPE_TITLE)
            +TitleComponent(title)
            +DescriptionComponent(description)
        }
    }
}
