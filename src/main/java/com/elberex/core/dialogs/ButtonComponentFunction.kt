/*
 * Row function that fills one dialog row as a text button when the adapter's rows are built. It
 * keeps its three values and adds them again on every call.
 */
package com.elberex.core.dialogs

import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent

/** Fills a button row of a [BottomSheetDialogBuilder] dialog: its text, state and action name. */
internal class ButtonComponentFunction(
    private val value: String,
    private val state: String,
    private val type: String?
) : (ComponentData) -> Unit {
    override fun invoke(data: ComponentData) {
        // The type id component picks CommonDialogAdapter's text-button row; type may be null.
        with(data) {
            +TypeIdComponent(CommonDialogAdapter.TYPE_TEXT_BTN)
            +ButtonComponent(value)
            +IndicatorComponent(state)
            +TypeStringComponent(type)
        }
    }
}
